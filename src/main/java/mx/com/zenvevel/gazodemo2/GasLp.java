/*
 * Reuses GasN whole, changing only its station filter to Tipo 1 and Estado 1.
 */
package mx.com.zenvevel.gazodemo2;

/**
 * The LP gas twin of GasN: the same screen, listing and mapping LP gas stations.
 */
public class GasLp extends GasN {

	@Override
	protected String filtroEstaciones() {
		return "Tipo = 1 and Estado = 1";
	}
}

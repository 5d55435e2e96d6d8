#!/usr/bin/env python3
"""Stand-in for the sync server of com.DatabaseSync: holds the tables in SQLite, loaded afresh from seed.sql beside it.

GET  /             answers "ok" (the app's connection check)
GET  /tables       the names of the tables, a JSON list
GET  /tables/NAME  {"schema": its CREATE TABLE statement, "rows": its rows, columns in table order}
POST /apply        a JSON list of SQL statements, applied in order in one transaction

Usage: python3 stubs/sync_server.py [PORT]    (default 8765, the port the app's manifest names)
"""
import json
import os
import sqlite3
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

db = sqlite3.connect(":memory:", check_same_thread=False)
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.sql"), encoding="utf-8") as seed:
    db.executescript(seed.read())
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, value):
        data = json.dumps(value).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        parts = [unquote(p) for p in self.path.strip("/").split("/")]
        with lock:
            if parts == [""]:
                return self.answer(200, "ok")
            if parts == ["tables"]:
                return self.answer(200, [r[0] for r in db.execute(
                    "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' ORDER BY name")])
            found = len(parts) == 2 and parts[0] == "tables" and db.execute(
                "SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?", (parts[1],)).fetchone()
            if found:
                rows = db.execute('SELECT * FROM "%s"' % parts[1].replace('"', '""')).fetchall()
                return self.answer(200, {"schema": found[0], "rows": rows})
        self.answer(404, "no such table")

    def do_POST(self):
        if self.path.strip("/") != "apply":
            return self.answer(404, "not found")
        statements = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        with lock:
            try:
                with db:
                    for statement in statements:
                        db.execute(statement)
            except sqlite3.Error as e:
                return self.answer(400, str(e))
        self.answer(200, len(statements))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("sync server stand-in on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()

#!/usr/bin/env python3
"""Stand-in for the app's content and token server, run on this machine.

Serves the files under www/ (version file, content list, media for download) and the
token endpoint that SplashActivity calls: /api/Wine/SetTokenUserData records each
registration's query in the log and answers "success"; without tokenCode it refuses.
Usage: python3 server.py [port]   (default 8089, the port the app's string settings name)
"""
import http.server
import os
import sys
import urllib.parse

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "www")
TOKEN_PATH = "/api/Wine/SetTokenUserData"


class Handler(http.server.SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=ROOT, **kwargs)

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        if url.path != TOKEN_PATH:
            return super().do_GET()
        query = urllib.parse.parse_qs(url.query)
        if not query.get("tokenCode"):
            return self.answer(400, "error: tokenCode missing")
        sys.stderr.write("registration: %s\n" % url.query)
        self.answer(200, "success")

    def answer(self, code, body):
        data = body.encode()
        self.send_response(code)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    http.server.ThreadingHTTPServer(("localhost", port), Handler).serve_forever()

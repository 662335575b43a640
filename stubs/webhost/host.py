#!/usr/bin/env python3
"""Stand-in for the app's web hosts (catalogue, posters, updates, video hosts), for local runs and tests.

Usage: python3 host.py [--setup-only] <site-folder> <state-dir> [port, default 443]

Serves <site-folder>/<Host header name>/<path> over HTTPS on 127.0.0.1 (query string ignored).
A missing X.zip whose X.sql exists is built at request time (the SQL run into a fresh SQLite
file, zipped as one entry). At start it makes in <state-dir>, if absent: cert.pem/key.pem
(self-signed, one SAN per host folder), truststore.jks (storepass changeit) and hosts
(for -Djdk.net.hosts.file). Every request is appended to <state-dir>/requests.log as
"<host> <path with query> <JSON of request headers>".
"""
import io
import json
import os
import sqlite3
import ssl
import subprocess
import sys
import tempfile
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

TYPES = {"m3u8": "application/vnd.apple.mpegurl", "html": "text/html", "": "text/html",
         "json": "application/json", "txt": "text/plain", "png": "image/png",
         "ts": "video/mp2t", "zip": "application/zip"}


def setup(site, state):
    os.makedirs(state, exist_ok=True)
    names = sorted(n for n in os.listdir(site) if os.path.isdir(os.path.join(site, n)))
    cert, key, jks = (os.path.join(state, n) for n in ("cert.pem", "key.pem", "truststore.jks"))
    if not os.path.exists(cert):
        san = ",".join("DNS:" + n for n in names)
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                        "-subj", "/CN=webhost", "-addext", "subjectAltName=" + san,
                        "-keyout", key, "-out", cert], check=True, capture_output=True)
    if not os.path.exists(jks):
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "webhost", "-file", cert,
                        "-keystore", jks, "-storepass", "changeit"], check=True, capture_output=True)
    hosts = os.path.join(state, "hosts")
    if not os.path.exists(hosts):
        with open(hosts, "w") as f:
            f.writelines("127.0.0.1 %s\n" % n for n in names)
    return cert, key


def sql_zip(sql_path):
    with tempfile.TemporaryDirectory() as tmp:
        name = os.path.basename(sql_path)[:-4] + ".db"
        db = os.path.join(tmp, name)
        con = sqlite3.connect(db)
        with open(sql_path, encoding="utf-8") as f:
            con.executescript(f.read())
        con.commit()
        con.close()
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
            z.write(db, name)
        return buf.getvalue()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        host = self.headers.get("Host", "").split(":")[0]
        with open(os.path.join(STATE, "requests.log"), "a", encoding="utf-8") as log:
            log.write("%s %s %s\n" % (host, self.path, json.dumps(dict(self.headers.items()))))
            log.flush()
        path = os.path.join(SITE, host, unquote(urlsplit(self.path).path).lstrip("/"))
        ext = os.path.splitext(path)[1].lstrip(".").lower()
        if os.path.isfile(path):
            with open(path, "rb") as f:
                body = f.read()
        elif ext == "zip" and os.path.isfile(path[:-4] + ".sql"):
            body = sql_zip(path[:-4] + ".sql")
        else:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", TYPES.get(ext, "application/octet-stream"))
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    args = sys.argv[1:]
    only_setup = args[0] == "--setup-only"
    if only_setup:
        args = args[1:]
    SITE, STATE = os.path.abspath(args[0]), os.path.abspath(args[1])
    cert_file, key_file = setup(SITE, STATE)
    if only_setup:
        sys.exit(0)
    server = ThreadingHTTPServer(("127.0.0.1", int(args[2]) if len(args) > 2 else 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert_file, key_file)
    server.socket = ctx.wrap_socket(server.socket, server_side=True)
    print("listo", flush=True)
    server.serve_forever()

#!/usr/bin/env python3
"""Stand-in for the movie web API that Filmy reads, which can't be had here.

Usage: python3 server.py DATA_FILE PORT
Every answer is computed from DATA_FILE, a JSON array of movies. Covers and cast photos are one
placeholder PNG that this server serves itself."""
import json
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

PAGE_SIZE = 6
ROW_SIZE = 10


def placeholder_png():
    size = 32
    rows = (b"\0" + b"\x60\x7d\x8b" * size) * size
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def page(found, number):
    start = (number - 1) * PAGE_SIZE
    return {"is_next_exists": start + PAGE_SIZE < len(found), "movies": found[start:start + PAGE_SIZE]}


class Handler(BaseHTTPRequestHandler):
    def movie(self, data):
        image = f"http://{self.headers['Host']}/image.png"
        people = lambda names: json.dumps([{"name": name, "image": image} for name in names])
        return dict(data, cover=image, casts=people(data["casts"]), crews=people(data["crews"]),
                    link=f"https://www.youtube.com/watch?v={data['video_id']}")

    def answer(self, parts):
        movies = [self.movie(data) for data in sorted(MOVIES, key=lambda m: -m["id"])]
        if parts == ["allinone"]:
            return {"recent": movies[:ROW_SIZE],
                    "latest": sorted(movies, key=lambda m: m["release_date"] or "", reverse=True)[:ROW_SIZE],
                    "golden": [m for m in movies if m["year"] < 1980][:ROW_SIZE],
                    "movies90s": [m for m in movies if 1990 <= m["year"] < 2000][:ROW_SIZE],
                    "movies2k": [m for m in movies if m["year"] >= 2000][:ROW_SIZE]}
        if len(parts) == 1:
            return page(movies, int(parts[0]))
        if len(parts) == 2:
            return page([m for m in movies if m["year"] == int(parts[0])], int(parts[1]))
        if len(parts) == 3 and parts[0] == "search":
            return page([m for m in movies if parts[1].lower() in m["title"].lower()], int(parts[2]))
        raise ValueError(parts)

    def do_GET(self):
        if self.path == "/image.png":
            return self.send(200, "image/png", IMAGE)
        try:
            body = json.dumps(self.answer([unquote(part) for part in self.path.strip("/").split("/")]))
            self.send(200, "application/json", body.encode())
        except ValueError:
            self.send(404, "text/plain", b"Not found")

    def send(self, status, kind, body):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    MOVIES = json.load(open(sys.argv[1]))
    IMAGE = placeholder_png()
    ThreadingHTTPServer(("localhost", int(sys.argv[2])), Handler).serve_forever()

#!/usr/bin/env python3
"""Plain stand-in for the game server, for running the client locally; not a rebuilt server.

Python 3, standard library only, state in memory. Speaks the client's wire format: one JSON
object per line, {"cmd": name, "params": {...}}, UTF-8; heartbeat line {"cmd":"hb"}.
It handles the sign-in (c -> sign, sign -> confirmed, auth -> [token] + authorized) and logs
every command received and sent. Each line typed on standard input that is a JSON message
{"cmd": ..., "params": {...}} is sent to every connected client.

Usage: python3 stubs/game_server.py [--host localhost] [--ports 7001 7002] [--heartbeat 5]
(or GAME_SERVER_HOST, GAME_SERVER_PORTS, GAME_SERVER_HEARTBEAT).
More commands are added by putting a function into COMMANDS.
"""

import argparse
import itertools
import json
import os
import socketserver
import sys
import threading
import uuid

HEARTBEAT = {"cmd": "hb"}

clients = set()
clients_lock = threading.Lock()
users_by_token = {}
user_ids = itertools.count(1)


def log(*parts):
    print(*parts, flush=True)


class Client:
    def __init__(self, sock, port):
        self.sock = sock
        self.port = port
        self.lock = threading.Lock()
        self.user = None

    def send(self, cmd, params=None):
        message = {"cmd": cmd}
        if params is not None:
            message["params"] = params
        self.send_message(message)

    def send_message(self, message):
        if message is not HEARTBEAT:
            log(f"[{self.port}] -> {json.dumps(message)}")
        data = (json.dumps(message) + "\n").encode("utf-8")
        with self.lock:
            self.sock.sendall(data)


# command handlers: function(client, params)

def on_client_info(client, params):
    client.send("sign", {})


def on_sign(client, params):
    client.send("confirmed", {})


def on_auth(client, params):
    token = params.get("token") or ""
    user = users_by_token.get(token)
    if user is None:
        user_id = next(user_ids)
        token = uuid.uuid4().hex
        user = {"id": user_id, "name": f"Player {user_id}", "points": 0, "coins": 100000, "score": 0}
        users_by_token[token] = user
        client.send("token", {"token": token})
    client.user = user
    client.send("authorized", dict(user))


COMMANDS = {
    "c": on_client_info,
    "sign": on_sign,
    "auth": on_auth,
}


class Handler(socketserver.StreamRequestHandler):
    def handle(self):
        port = self.server.server_address[1]
        client = Client(self.request, port)
        log(f"[{port}] client connected {self.client_address}")
        with clients_lock:
            clients.add(client)
        stop = threading.Event()
        threading.Thread(target=heartbeat, args=(client, stop), daemon=True).start()
        try:
            for raw in self.rfile:
                line = raw.decode("utf-8").strip()
                if not line:
                    continue
                try:
                    message = json.loads(line)
                    cmd = message["cmd"]
                except (ValueError, KeyError, TypeError):
                    log(f"[{port}] <- not a message, skipped: {line}")
                    continue
                log(f"[{port}] <- {line}")
                handler = COMMANDS.get(cmd)
                if handler is None:
                    log(f"[{port}] no handler for {cmd}")
                else:
                    handler(client, message.get("params") or {})
        except OSError as e:
            log(f"[{port}] connection error: {e}")
        finally:
            stop.set()
            with clients_lock:
                clients.discard(client)
            log(f"[{port}] client disconnected {self.client_address}")


def heartbeat(client, stop):
    while not stop.wait(heartbeat_interval):
        try:
            client.send_message(HEARTBEAT)
        except OSError:
            return


def read_console():
    for line in sys.stdin:
        line = line.strip()
        if not line:
            continue
        try:
            message = json.loads(line)
            if not isinstance(message, dict) or "cmd" not in message:
                raise ValueError("no cmd")
        except ValueError:
            log(f"not a JSON message, skipped: {line}")
            continue
        with clients_lock:
            targets = list(clients)
        log(f"sending to {len(targets)} client(s)")
        for client in targets:
            try:
                client.send_message(message)
            except OSError as e:
                log(f"[{client.port}] send failed: {e}")


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    global heartbeat_interval
    parser = argparse.ArgumentParser(description="Stand-in game server")
    parser.add_argument("--host", default=os.environ.get("GAME_SERVER_HOST", "localhost"))
    parser.add_argument("--ports", type=int, nargs="+",
                        default=[int(p) for p in os.environ.get("GAME_SERVER_PORTS", "7001 7002").split()])
    parser.add_argument("--heartbeat", type=float, default=float(os.environ.get("GAME_SERVER_HEARTBEAT", "5")),
                        help="seconds between heartbeats")
    args = parser.parse_args()
    heartbeat_interval = args.heartbeat
    servers = []
    for port in args.ports:
        server = Server((args.host, port), Handler)
        servers.append(server)
        threading.Thread(target=server.serve_forever, daemon=True).start()
        log(f"listening on {args.host}:{port}")
    threading.Thread(target=read_console, daemon=True).start()
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass
    for server in servers:
        server.shutdown()


heartbeat_interval = 5.0

if __name__ == "__main__":
    main()

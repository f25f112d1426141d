#!/usr/bin/env python3
"""Plain stand-in for the game server, for running the client locally; not a rebuilt server.

Python 3, standard library only, state in memory. Speaks the client's wire format: one JSON
object per line, {"cmd": name, "params": {...}}, UTF-8; heartbeat line {"cmd":"hb"}.
It handles the sign-in (c -> sign, sign -> confirmed, auth -> [token] + authorized), keeps a few
open and private tables per port (lists with g/gd updates, join with password, create), runs the
rounds at each table (sit, bets, undo, repeat, OK, roll, payouts by single-zero rules), smiles,
observers, profiles, friends, stats, surrender, leave, rejoin with restore, and passes game
invites on. It logs every command received and sent. Each line typed on standard input that is a JSON message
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


# --- open tables (the table model, the lists, join) ---
# The table model, shared by the table commands below:
# - tables[port] = {id: table}; each port (server) keeps its own tables. A table is a dict:
#   id, port, pr (private), password, name, bet (hundredths), type (1 without track, 2 with track),
#   fast, o (owner user id, 0 = the server's own), timeout (ms), seats (7 entries: None or a seat
#   dict {"user", "client" (None for a stand-in player), "chips", "mode"}), observers (set of clients).
# - table_row(table) is the row a "g" carries and each entry of "gl"'s "g": id, pr, p (seats at the
#   table), cp (seats taken), pc (players seated), o, name, bet, type, fast.
# - lookers[client] = the filter of its last "lookup_start" (until "lookup_stop" or disconnect);
#   notify_lookers(table) sends "g" to each looker on the table's port whose filter it matches,
#   "gd" to the others (and to all with removed=True). Call it after any change to a table's row.
# - table_of(client) is the table the client observes or sits at; send_to_table(table, cmd, params,
#   skip=None) sends to every client at the table (seated and observers) but skip.
# - join_table(client, table) makes the client an observer and sends what RouletteScreen needs
#   at join: "game", "p" per taken seat, "obs", "chip" per taken seat and "mode".
# - disconnect_hooks: functions(client) called by Handler when a client goes.
SEATS = 7
tables = {}
tables_lock = threading.RLock()
table_ids = itertools.count(1)
lookers = {}
disconnect_hooks = []


def new_table(port, bet, type_, fast, owner=0, name=None, pr=False, password=""):
    with tables_lock:
        table_id = next(table_ids)
        table = {"id": table_id, "port": port, "pr": pr, "password": password, "name": name or f"Table {table_id}",
                 "bet": bet, "type": type_, "fast": fast, "o": owner, "timeout": 30000,
                 "seats": [None] * SEATS, "observers": set()}
        tables.setdefault(port, {})[table_id] = table
        return table


def seated(table):
    return [s for s in table["seats"] if s is not None]


def table_row(table):
    taken = len(seated(table))
    return {"id": table["id"], "pr": table["pr"], "p": SEATS, "cp": taken, "pc": taken, "o": table["o"],
            "name": table["name"], "bet": table["bet"], "type": table["type"], "fast": table["fast"]}


def user_row(user):
    """The user object of a "p" (GamePlace.setPlayer reads these fields)."""
    return {"id": user["id"], "name": user["name"], "avatar": user.get("avatar", ""), "score": user.get("score", 0),
            "pw": user.get("pw", 0), "frame": user.get("frame", ""), "achieve": user.get("achieve", ""),
            "dtp": user.get("dtp", False)}


def table_of(client):
    with tables_lock:
        for table in tables.get(client.port, {}).values():
            if client in table["observers"] or any(s["client"] is client for s in seated(table)):
                return table
    return None


def table_clients(table):
    return list(table["observers"]) + [s["client"] for s in seated(table) if s["client"] is not None]


def safe_send(client, cmd, params=None):
    try:
        client.send(cmd, params)
    except OSError as e:
        log(f"[{client.port}] send failed: {e}")


def send_to_table(table, cmd, params=None, skip=None):
    for c in table_clients(table):
        if c is not skip:
            safe_send(c, cmd, params)


def matches(table, f):
    """True if the table passes a "lookup_start" filter; a missing key does not filter."""
    row = table_row(table)
    if row["pr"] not in f.get("pr", [False]):
        return False
    if "full" in f and (row["cp"] >= row["p"]) not in f["full"]:
        return False
    if "min" in f and row["bet"] < f["min"] or "max" in f and row["bet"] > f["max"]:
        return False
    if "type" in f and row["type"] not in f["type"]:
        return False
    return "fast" not in f or row["fast"] in f["fast"]


def notify_lookers(table, removed=False):
    with tables_lock:
        targets = [(c, f) for c, f in lookers.items() if c.port == table["port"]]
    for c, f in targets:
        if not removed and matches(table, f):
            safe_send(c, "g", table_row(table))
        else:
            safe_send(c, "gd", {"id": table["id"]})


def on_lookup_start(client, params):
    with tables_lock:
        lookers[client] = params
        rows = [table_row(t) for t in tables.get(client.port, {}).values() if matches(t, params)]
    client.send("gl", {"g": rows})


def on_lookup_stop(client, params):
    with tables_lock:
        lookers.pop(client, None)


def join_table(client, table):
    with tables_lock:
        old = table_of(client)
        if old is not None and old is not table:
            old["observers"].discard(client)
            send_to_table(old, "obs", {"c": len(old["observers"])})
        table["observers"].add(client)
        game = {"id": table["id"], "position": -1, "bet": table["bet"], "timeout": table["timeout"],
                "type": table["type"], "fast": table["fast"]}
        if table["password"]:
            game["password"] = table["password"]
        client.send("game", game)
        taken = [(i, s) for i, s in enumerate(table["seats"]) if s is not None]
        for i, s in taken:
            client.send("p", {"p": i, "user": user_row(s["user"])})
        send_to_table(table, "obs", {"c": len(table["observers"])})
        for i, s in taken:
            client.send("chip", {"p": i, "b": s["chips"]})
        client.send("mode", {str(i): s["mode"] for i, s in taken})


def on_join(client, params):
    with tables_lock:
        table = tables.get(client.port, {}).get(params.get("id"))
    if table is None:
        client.send("err", {"msg": "The game is over"})
        return
    join_table(client, table)


def forget_client(client):
    with tables_lock:
        lookers.pop(client, None)
        table = table_of(client)
        if table is not None and client in table["observers"]:
            table["observers"].discard(client)
            send_to_table(table, "obs", {"c": len(table["observers"])})


disconnect_hooks.append(forget_client)


def seed_tables(ports):
    """A few public tables per port, so the lists are not empty: table k has bet 10000*5^k,
    alternates type and speed, and k*7//2 (at most 7) seats taken by stand-in players."""
    for index, port in enumerate(ports):
        for k in range(3 + index):
            table = new_table(port, 10000 * 5 ** k, 1 + (k + index) % 2, (k + index) % 2 == 1)
            for seat in range(min(SEATS, k * 7 // 2)):
                user_id = next(user_ids)
                user = {"id": user_id, "name": f"Player {user_id}", "points": 0, "coins": 0, "score": 10 * user_id}
                table["seats"][seat] = {"user": user, "client": None, "chips": table["bet"] * 20, "mode": 0}


COMMANDS.update({
    "lookup_start": on_lookup_start,
    "lookup_stop": on_lookup_stop,
    "join": on_join,
})


# --- private tables (their list, joining with a password) ---
# Private tables are tables of the model with pr True and a password; "lookup_start {pr:[true]}"
# lists them through the model. "join" to a private table needs its password: a wrong or empty
# one is answered by "err", the right one joins as the model's join does. The user who holds a
# seat at that table (one coming back after a restart) joins without it.

def seed_private_tables(ports):
    """Two or three private tables per port, so the private list is not empty: table k has bet
    20000*10^k, k*2 seats taken by stand-in players and the password "pw<id>" (logged here)."""
    for index, port in enumerate(ports):
        for k in range(2 + index % 2):
            table = new_table(port, 20000 * 10 ** k, 2 - k % 2, k % 2 == 1, pr=True)
            table["name"] = f"Private {table['id']}"
            table["password"] = f"pw{table['id']}"
            for seat in range(k * 2):
                user_id = next(user_ids)
                user = {"id": user_id, "name": f"Player {user_id}", "points": 0, "coins": 0, "score": 10 * user_id}
                table["seats"][seat] = {"user": user, "client": None, "chips": table["bet"] * 20, "mode": 0}
            log(f"[{port}] private table {table['id']} {table['name']!r} password {table['password']!r}")


# main seeds through seed_tables: the private tables come after the open ones.
def seed_with_private(ports, seed_open=seed_tables):
    seed_open(ports)
    seed_private_tables(ports)


seed_tables = seed_with_private


def on_join_private(client, params, model_join=COMMANDS["join"]):
    with tables_lock:
        table = tables.get(client.port, {}).get(params.get("id"))
        holds_seat = table is not None and client.user is not None and any(
            s is not None and s["user"]["id"] == client.user["id"] for s in table["seats"])
    password = params.get("password") or ""
    if table is not None and table["pr"] and not holds_seat and password != table["password"]:
        client.send("err", {"msg": "Wrong password" if password else "Enter the game's password"})
        return
    model_join(client, params)


COMMANDS.update({
    "join": on_join_private,
})


# --- create a table (the bet list, the credits, create) ---
# "gb" is answered by "bets" with the server's bet list (hundredths, ascending). After the sign-in
# the user's credits (the record's "coins") go to the client in "uu", and the free-credits offer in
# "free". "create {bet, type, fast, password?}" adds a table to the model on the client's port
# (private when a password is given), seats its creator at seat 0 with the buy-in (bet times
# BUY_IN_FACTOR, as the client reckons it), answers "game" as a join does but with that position,
# and tells the lookers ("g").
BETS = [100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 200000, 500000, 1000000]
BUY_IN_FACTOR = 100
FREE_CREDITS, FREE_PERIOD = 50000, 7200


def on_get_bets(client, params):
    client.send("bets", {"bets": BETS})


def on_auth_with_credits(client, params, model_auth=COMMANDS["auth"]):
    model_auth(client, params)
    user = client.user
    client.send("uu", {"name": user["name"], "credits": user["coins"], "score": user["score"]})
    client.send("free", {"credits": FREE_CREDITS, "period": FREE_PERIOD})


def on_create(client, params):
    password = params.get("password") or ""
    table = new_table(client.port, params.get("bet", BETS[0]), params.get("type", 2), bool(params.get("fast")),
                      owner=client.user["id"], pr=bool(password), password=password)
    seat = {"user": client.user, "client": client, "chips": table["bet"] * BUY_IN_FACTOR, "mode": 0}
    with tables_lock:
        old = table_of(client)
        if old is not None and client in old["observers"]:
            old["observers"].discard(client)
            send_to_table(old, "obs", {"c": len(old["observers"])})
        table["seats"][0] = seat
    game = {"id": table["id"], "position": 0, "bet": table["bet"], "timeout": table["timeout"],
            "type": table["type"], "fast": table["fast"]}
    if password:
        game["password"] = password
    client.send("game", game)
    client.send("p", {"p": 0, "user": user_row(client.user)})
    client.send("obs", {"c": 0})
    client.send("chip", {"p": 0, "b": seat["chips"]})
    client.send("mode", {"0": seat["mode"]})
    notify_lookers(table)


COMMANDS.update({
    "gb": on_get_bets,
    "auth": on_auth_with_credits,
    "create": on_create,
})


# --- at the table (smiles, observers, profiles, friends, stats, publish, surrender, leave, rejoin) ---
# Uses the table model above. A seat whose client goes keeps its user: "p_off" to the table
# (and to who joins it later); a "join" by that user (the client's rejoin after a reconnect or restart) takes the seat back:
# the model's join, then "player_pos", "p" (the client marks its seat and turns the table), "p_on"
# to the others and "restore {chips, mode, b}"; in the betting phase then what its start sent the seat.
RED = {1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36}


def seat_of(table, client):
    for i, s in enumerate(table["seats"]):
        if s is not None and s["client"] is client:
            return i
    return -1


def known_users():
    """The signed-in users and the stand-in players, by id."""
    with clients_lock:
        users = {c.user["id"]: c.user for c in clients if c.user is not None}
    with tables_lock:
        for port_tables in tables.values():
            for t in port_tables.values():
                for s in seated(t):
                    users.setdefault(s["user"]["id"], s["user"])
    return users


def on_smile(client, params):
    table = table_of(client)
    if table is None or seat_of(table, client) < 0:
        return
    send_to_table(table, "smile", {"p": seat_of(table, client), "id": params.get("id", 0), "a": client.user.get("smiles", "")})


def on_get_obs(client, params):
    table = table_of(client)
    if table is not None:
        client.send("obs_list", {"obs": [user_row(c.user) for c in list(table["observers"]) if c.user is not None]})


def on_get_user_info(client, params):
    user = known_users().get(params.get("id"))
    if user is not None:
        client.send("user_info", user_row(user))


def on_friend_list(client, params):
    """Every other signed-in user counts as a friend: one "fl_update" each."""
    with clients_lock:
        users = {c.user["id"]: c.user for c in clients if c.user is not None and c.user["id"] != client.user["id"]}
    for user in users.values():
        client.send("fl_update", {"kind": "FRIEND", "user": user_row(user)})


def on_get_stats(client, params):
    table = table_of(client)
    if table is None:
        return
    history = list(table.get("history", []))
    groups = {"zero": lambda n: n == 0, "red": lambda n: n in RED, "black": lambda n: n > 0 and n not in RED,
              "small": lambda n: 1 <= n <= 18, "big": lambda n: n >= 19, "even": lambda n: n > 0 and n % 2 == 0,
              "odd": lambda n: n % 2 == 1}
    stats = {"history": history[-20:]}
    for name, test in groups.items():
        count = sum(1 for n in history if test(n))
        stats[name] = {"c": count, "p": str(round(100 * count / len(history))) if history else "0"}
    client.send("stats", stats)


def on_game_publish(client, params):
    table = table_of(client)
    if table is None or not table["pr"]:
        return
    table["pr"], table["password"] = False, ""
    send_to_table(table, "game_public", {})
    notify_lookers(table)


def free_seat(table, i):
    table["seats"][i] = None
    send_to_table(table, "p", {"p": i, "user": None})
    notify_lookers(table)


def on_surrender(client, params):
    with tables_lock:
        table = table_of(client)
        i = -1 if table is None else seat_of(table, client)
        if i < 0:
            return
        table["observers"].add(client)
        free_seat(table, i)
        send_to_table(table, "obs", {"c": len(table["observers"])})


def on_leave(client, params):
    with tables_lock:
        table = table_of(client)
        if table is None:
            return
        table["observers"].discard(client)
        if seat_of(table, client) >= 0:
            free_seat(table, seat_of(table, client))
        send_to_table(table, "obs", {"c": len(table["observers"])})


def round_bets(table):
    """This round's bets as "restore" carries them: {slot: {seat: per-chip stake}}."""
    return table.get("bets", {})


def on_join_rejoin(client, params, model_join=COMMANDS["join"]):
    model_join(client, params)
    with tables_lock:
        table = tables.get(client.port, {}).get(params.get("id"))
        if table is None or client not in table["observers"] or client.user is None:
            return
        mine = [i for i, s in enumerate(table["seats"]) if s is not None and s["user"]["id"] == client.user["id"]]
        for k, s in enumerate(table["seats"]):
            if s is not None and s.get("off") and k not in mine:
                client.send("p_off", {"p": k})
        if not mine:
            return
        i = mine[0]
        table["observers"].discard(client)
        table["seats"][i]["client"] = client
        table["seats"][i].pop("off", None)
        taken = {str(k): s for k, s in enumerate(table["seats"]) if s is not None}
        send_to_table(table, "obs", {"c": len(table["observers"])})
        client.send("player_pos", {"p": i})
        client.send("p", {"p": i, "user": user_row(client.user)})
        send_to_table(table, "p_on", {"p": i}, skip=client)
        client.send("restore", {"chips": {k: s["chips"] for k, s in taken.items()},
                                "mode": {k: s["mode"] for k, s in taken.items()}, "b": round_bets(table)})
        if table.get("phase") == "bets":  # what the start of the betting phase sent the seat
            client.send("timer_on")
            if table["seats"][i]["mode"] == 2:
                client.send("btn_on")
                if table.get("last", {}).get(i) and not any(b["p"] == i for b in table["placed"]):
                    client.send("rebet_on")


def seat_gone(client):
    with tables_lock:
        for port_tables in tables.values():
            for t in port_tables.values():
                if seat_of(t, client) >= 0:
                    t["seats"][seat_of(t, client)]["off"] = True
                    send_to_table(t, "p_off", {"p": seat_of(t, client)}, skip=client)


disconnect_hooks.append(seat_gone)

COMMANDS.update({
    "smile": on_smile,
    "get_obs": on_get_obs,
    "get_user_info": on_get_user_info,
    "friend_list": on_friend_list,
    "get_stats": on_get_stats,
    "game_publish": on_game_publish,
    "surrender": on_surrender,
    "leave": on_leave,
    "join": on_join_rejoin,
})


# --- game invites ---
# "invite_to_game {user_id}" from a client at a table goes to every client signed in as that user
# (on any port) as "invite_to_game {alert, server, game_id, password?}", made from the inviter's
# table; "server" is the name the client's data/servers.json gives the inviter's port: the n-th
# port of --ports is the n-th server of that list, as the run scripts map them.
SERVERS_JSON = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "data", "servers.json")
server_names = {}


def name_servers(ports, seed=seed_tables):
    with open(SERVERS_JSON, encoding="utf-8") as f:
        server_names.update(zip(ports, [s["name"] for s in json.load(f)]))
    seed(ports)


seed_tables = name_servers


def on_invite_to_game(client, params):
    table = table_of(client)
    with clients_lock:
        targets = [c for c in clients if c.user is not None and c.user["id"] == params.get("user_id")]
    if table is None or not targets:
        log(f"[{client.port}] invite not passed on: " + ("the user is not online" if table else "the inviter is at no table"))
        return
    invite = {"alert": f"{client.user['name']} invites you to play at {table['name']}",
              "server": server_names.get(client.port, ""), "game_id": table["id"]}
    if table["password"]:
        invite["password"] = table["password"]
    for target in targets:
        safe_send(target, "invite_to_game", invite)


COMMANDS.update({
    "invite_to_game": on_invite_to_game,
})


# --- a round at a table (sit, bets, undo, repeat, OK, spin, payouts) ---
# "player_sit {id}" seats an observer with the buy-in (bet times BUY_IN_FACTOR): "player_pos" to it,
# "p", "chip" and "mode" (0, waiting) to the table; a table with a seated client plays rounds:
# betting ("mode" 2, "timer_on", "btn_on", "rebet_on" to a seat with bets in the last round) for the
# table's timeout or until every seated client pressed "ok"; then "timer_off", "btn_off", "rebet_off",
# "mode" 1, "roll {n}", "win {w}", "chip" per seat, "game_reset", and after SPIN_PAUSE (the client
# shows the spin and the payouts meanwhile) the next round. Added to a table: "phase" ("bets" or
# "spin", missing while idle), "placed" (this round's bets [{p, id, c}] in order), "bets" (the same
# as {slot: {seat: per-chip stake}}, as "restore" carries them), "last" ({seat: its bets of the
# last round it bet in}), "rebet" (seats that repeated this round), "history" (the rolls), "round".
# Amounts in hundredths; a bet costs c times the spot's chips (SPOTS: per BetSpot id, the numbers
# each chip covers; it pays 36 / len(numbers) - 1 per chip).
import random

WHEEL = [0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10, 5, 24, 16, 33, 1, 20, 14, 31, 9, 22,
         18, 29, 7, 28, 12, 35, 3, 26]
SPIN_PAUSE, START_DELAY = 22.0, 2.0


def make_spots():
    s = {n: [(n,)] for n in range(37)}
    for k in range(12):
        s[37 + k], s[49 + k], s[116 + k] = [(3 * k + 1, 3 * k + 2)], [(3 * k + 2, 3 * k + 3)], [(3 * k + 1, 3 * k + 2, 3 * k + 3)]
    for n in range(1, 34):
        s[60 + n] = [(n, n + 3)]
    for k in range(11):
        s[94 + k] = [(3 * k + 1, 3 * k + 2, 3 * k + 4, 3 * k + 5)]
        s[105 + k] = [(3 * k + 2, 3 * k + 3, 3 * k + 5, 3 * k + 6)]
        s[181 + k] = [tuple(range(3 * k + 1, 3 * k + 7))]
    outside = [range(1, 35, 3), range(2, 36, 3), range(3, 37, 3), range(1, 13), range(13, 25), range(25, 37),
               range(1, 19), range(19, 37), range(2, 37, 2), range(1, 36, 2), RED, set(range(1, 37)) - RED]
    for i, numbers in enumerate(outside):
        s[128 + i] = [tuple(sorted(numbers))]
    for i in range(37):  # track spot 140 + i: five straight-up chips, wheel neighbours of WHEEL[i]
        s[140 + i] = [(WHEEL[(i + d) % 37],) for d in (-2, -1, 0, 1, 2)]
    s[177] = [(0, 3), (12, 15), (32, 35), (26,)]
    s[178] = [(0, 2, 3)] * 2 + [(4, 7), (12, 15), (18, 21), (19, 22), (32, 35)] + [(25, 26, 28, 29)] * 2
    s[179] = [(1,), (6, 9), (14, 17), (17, 20), (31, 34)]
    s[180] = [(5, 8), (10, 11), (13, 16), (23, 24), (27, 30), (33, 36)]
    for i, numbers in enumerate([(0, 1, 2, 3), (0, 1, 2), (0, 2, 3), (0, 1), (0, 2), (0, 3)]):
        s[192 + i] = [numbers]
    return s


SPOTS = make_spots()


def client_seats(table):
    return [i for i, s in enumerate(table["seats"]) if s is not None and s["client"] is not None]


def sync_bets(table):
    table["bets"] = {}
    for b in table["placed"]:
        stakes = table["bets"].setdefault(str(b["id"]), {})
        stakes[str(b["p"])] = stakes.get(str(b["p"]), 0) + b["c"]


def cost(bet):
    return bet["c"] * len(SPOTS[bet["id"]])


def start_rounds(table, delay=START_DELAY):
    """Starts the round cycle of a table that has a seated client and is idle."""
    with tables_lock:
        if table.get("phase") is None and client_seats(table):
            table["phase"] = "wait"
            threading.Timer(delay, start_round, args=(table,)).start()


def start_round(table):
    with tables_lock:
        if not client_seats(table):
            table.pop("phase", None)
            return
        table.update(phase="bets", placed=[], bets={}, rebet=set(), round=table.get("round", 0) + 1)
        modes = {}
        for i, s in enumerate(table["seats"]):
            if s is not None:
                s["mode"] = modes[str(i)] = 2
        send_to_table(table, "mode", modes)
        send_to_table(table, "timer_on")
        for i in client_seats(table):
            safe_send(table["seats"][i]["client"], "btn_on")
            if table.get("last", {}).get(i):
                safe_send(table["seats"][i]["client"], "rebet_on")
        threading.Timer(table["timeout"] / 1000, spin, args=(table, table["round"])).start()


def betting_seat(client):
    """(table, seat) if the client sits at a table in its betting phase with mode 2, else (None, -1)."""
    table = table_of(client)
    if table is None or table.get("phase") != "bets":
        return None, -1
    i = seat_of(table, client)
    return (table, i) if i >= 0 and table["seats"][i]["mode"] == 2 else (None, -1)


def on_player_sit(client, params):
    with tables_lock:
        table = table_of(client)
        i = params.get("id", -1)
        if table is None or client not in table["observers"] or not 0 <= i < SEATS or table["seats"][i] is not None:
            return
        table["observers"].discard(client)
        table.get("last", {}).pop(i, None)
        seat = table["seats"][i] = {"user": client.user, "client": client, "chips": table["bet"] * BUY_IN_FACTOR, "mode": 0}
        client.send("player_pos", {"p": i})
        send_to_table(table, "p", {"p": i, "user": user_row(client.user)})
        send_to_table(table, "obs", {"c": len(table["observers"])})
        send_to_table(table, "chip", {"p": i, "b": seat["chips"]})
        send_to_table(table, "mode", {str(i): 0})
    notify_lookers(table)
    start_rounds(table)


def on_create_and_play(client, params, model_create=COMMANDS["create"]):
    model_create(client, params)
    table = table_of(client)
    if table is not None:
        start_rounds(table)


def on_bet(client, params):
    with tables_lock:
        table, i = betting_seat(client)
        bet = {"p": i, "id": params.get("id"), "c": params.get("c")}
        if table is None or bet["id"] not in SPOTS or not isinstance(bet["c"], int) or bet["c"] <= 0:
            return
        seat = table["seats"][i]
        if cost(bet) > seat["chips"]:
            log(f"[{client.port}] bet refused: {cost(bet)} > balance {seat['chips']}")
            client.send("chip", {"p": i, "b": seat["chips"]})
            return
        first = not any(b["p"] == i for b in table["placed"])
        seat["chips"] -= cost(bet)
        table["placed"].append(bet)
        sync_bets(table)
        send_to_table(table, "b", bet, skip=client)
        if first and table.get("last", {}).get(i) and i not in table["rebet"]:
            client.send("rebet_off")


def on_return_bet(client, params):
    with tables_lock:
        table, i = betting_seat(client)
        mine = [] if table is None else [b for b in table["placed"] if b["p"] == i]
        if not mine:
            return
        bet = mine[-1]
        table["placed"].remove(bet)
        sync_bets(table)
        table["seats"][i]["chips"] += cost(bet)
        send_to_table(table, "rb", {"id": bet["id"], "c": bet["c"], "p": i})


def on_rebet(client, params):
    with tables_lock:
        table, i = betting_seat(client)
        if table is None or i in table["rebet"] or not table.get("last", {}).get(i):
            return
        again = [dict(b) for b in table["last"][i]]
        seat = table["seats"][i]
        if sum(cost(b) for b in again) > seat["chips"]:
            log(f"[{client.port}] rebet refused: balance {seat['chips']}")
            return
        seat["chips"] -= sum(cost(b) for b in again)
        table["placed"] += again
        table["rebet"].add(i)
        sync_bets(table)
        send_to_table(table, "rebet", {"b": again})
        client.send("rebet_off")


def on_ok(client, params):
    with tables_lock:
        table, i = betting_seat(client)
        if table is None:
            return
        table["seats"][i]["mode"] = 3
        send_to_table(table, "mode", {str(i): 3})
        client.send("btn_off")
        if not any(table["seats"][k]["mode"] == 2 for k in client_seats(table)):
            spin(table, table["round"])


def win_of(spot, n):
    """(r, c): the payout per winning chip and how many of the spot's chips cover n."""
    chips = [numbers for numbers in SPOTS[spot] if n in numbers]
    return (36 // len(chips[0]) - 1, len(chips)) if chips else (0, 0)


def spin(table, round_):
    with tables_lock:
        if table.get("phase") != "bets" or table["round"] != round_:
            return
        table["phase"] = "spin"
        n = random.randrange(37)
        table.setdefault("history", []).append(n)
        send_to_table(table, "timer_off")
        for i in client_seats(table):
            for cmd in ("btn_off", "rebet_off"):
                safe_send(table["seats"][i]["client"], cmd)
        modes = {}
        for i, s in enumerate(table["seats"]):
            if s is not None:
                s["mode"] = modes[str(i)] = 1
        send_to_table(table, "mode", modes)
        send_to_table(table, "roll", {"n": n})
        w = {}
        for spot, stakes in table["bets"].items():
            r, c = win_of(int(spot), n)
            stakes = {seat: k for seat, k in stakes.items() if table["seats"][int(seat)] is not None}
            if c and stakes:
                w[spot] = {"r": r, "c": c, "p": stakes}
                for seat, k in stakes.items():
                    table["seats"][int(seat)]["chips"] += (r * c + c) * k
        send_to_table(table, "win", {"w": w})
        for i, s in enumerate(table["seats"]):
            if s is not None:
                send_to_table(table, "chip", {"p": i, "b": s["chips"]})
        send_to_table(table, "game_reset")
        last = table.setdefault("last", {})
        for i in {b["p"] for b in table["placed"]}:
            last[i] = [b for b in table["placed"] if b["p"] == i]
        table.update(placed=[], bets={})
        table.pop("phase")
        start_rounds(table, SPIN_PAUSE)


COMMANDS.update({
    "player_sit": on_player_sit,
    "create": on_create_and_play,
    "b": on_bet,
    "return_bet": on_return_bet,
    "rebet": on_rebet,
    "ok": on_ok,
})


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
            for hook in disconnect_hooks:
                hook(client)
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
    seed_tables(args.ports)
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

#!/usr/bin/env bash
# Stops the stub server that stubs/server/start.sh started (by the pid it wrote to target/stub/server.pid).
cd "$(dirname "$0")/../.."
pidfile=target/stub/server.pid
[ -f "$pidfile" ] || exit 0
pid=$(cat "$pidfile")
if kill "$pid" 2>/dev/null; then
  for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
fi
rm -f "$pidfile"

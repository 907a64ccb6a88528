#!/usr/bin/env bash
# Starts the stub server (stubs/server/StubServer.java) in the background on https://127.0.0.1:443 (needs root
# for the port, and aapt). Makes, under target/stub/ (not committed): the server's key and certificate
# (SAN = every host in hosts.txt), truststore.p12 holding that certificate, and a hosts file mapping each
# host to 127.0.0.1; the surefire argLine points the tests' JVM at these two. Waits until it answers;
# log target/stub/server.log, pid target/stub/server.pid. Stop it with stubs/server/stop.sh.
# STUB_IP (default 127.0.0.1) picks another loopback address, so that two checkouts can each run one.
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target/stub
ip=${STUB_IP:-127.0.0.1}
bash stubs/server/stop.sh
command -v aapt >/dev/null || { echo "stub server: aapt is needed (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
mkdir -p "$out/classes"
hosts=$(grep -v '^#' stubs/server/hosts.txt)
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$ip $h"; done; } > "$out/hosts"
if [ ! -f "$out/truststore.p12" ] || [ stubs/server/hosts.txt -nt "$out/truststore.p12" ]; then
  san=$(for h in $hosts localhost; do printf 'dns:%s,' "$h"; done)
  rm -f "$out/server.p12" "$out/server.crt" "$out/truststore.p12"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server -ext "SAN=${san%,}" \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -rfc -alias stub -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt" 2>/dev/null
  keytool -importcert -noprompt -alias stub -file "$out/server.crt" -keystore "$out/truststore.p12" -storetype PKCS12 \
    -storepass changeit 2>/dev/null
fi
if [ ! -f "$out/classes/StubServer.class" ] || [ stubs/server/StubServer.java -nt "$out/classes/StubServer.class" ]; then
  javac -encoding UTF-8 -d "$out/classes" stubs/server/StubServer.java
fi
nohup java -Dsun.stdout.encoding=UTF-8 -Dsun.stderr.encoding=UTF-8 -cp "$out/classes" StubServer stubs/server/data \
  "$out/server.p12" "$ip" > "$out/server.log" 2>&1 &
echo $! > "$out/server.pid"
for _ in $(seq 120); do
  if ! kill -0 "$(cat "$out/server.pid")" 2>/dev/null; then
    echo "stub server did not start:" >&2; cat "$out/server.log" >&2; rm -f "$out/server.pid"; exit 1
  fi
  if grep -q '^ready' "$out/server.log" && (exec 3<>/dev/tcp/$ip/443) 2>/dev/null; then
    echo "stub server: pid $(cat "$out/server.pid"), log $out/server.log"; exit 0
  fi
  sleep 0.5
done
echo "stub server did not answer in 60 s; see $out/server.log" >&2; exit 1

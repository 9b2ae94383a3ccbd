#!/usr/bin/env bash
# Starts the stand-in servers (server.js: class server, sign-on, LS, SnB and asset hosts, and the
# video SDK's signalling server) in the background on 127.0.0.1:443, after installing their node
# packages and making, when missing, run/cert.pem + run/key.pem (self-signed, a SAN for each host of
# data.json), run/truststore.p12 (that certificate, for the JVM) and run/hosts (the hosts on
# 127.0.0.1, for the JVM's jdk.net.hosts.file). Waits until the server answers; its pid goes to
# run/server.pid, its output to run/server.log. `start.sh stop` stops it.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p run
PID=run/server.pid

stop() {
  if [ -f $PID ]; then
    kill "$(cat $PID)" 2>/dev/null || true
    rm -f $PID
  fi
}
if [ "${1:-}" = stop ]; then stop; exit 0; fi

HOSTS=$(node -e 'console.log(Object.values(require("./data.json").hosts).join(" "))')
FIRST=${HOSTS%% *}
answers() {
  [ -f run/cert.pem ] && node -e 'const [host, ca] = process.argv.slice(1);
    require("https").get({ host, path: "/api/data/validateTime", ca: require("fs").readFileSync(ca), timeout: 2000,
      lookup: (n, o, cb) => (o && o.all ? cb(null, [{ address: "127.0.0.1", family: 4 }]) : cb(null, "127.0.0.1", 4)) },
      (r) => process.exit(r.statusCode === 200 ? 0 : 1)).on("error", () => process.exit(1));' "$FIRST" run/cert.pem
}

if [ -f $PID ] && kill -0 "$(cat $PID)" 2>/dev/null && answers; then
  echo "stand-in servers already running (pid $(cat $PID))"
  exit 0
fi
stop

[ -d node_modules/socket.io ] || npm ci --no-audit --no-fund --loglevel=error

if [ ! -f run/truststore.p12 ] || [ "$(cat run/hosts.list 2>/dev/null)" != "$HOSTS" ]; then
  rm -f run/cert.pem run/key.pem run/truststore.p12
  SAN=$(for h in $HOSTS localhost; do printf 'DNS:%s,' "$h"; done)IP:127.0.0.1
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -subj "/CN=stand-in servers" \
    -keyout run/key.pem -out run/cert.pem -addext "subjectAltName=$SAN" -addext "extendedKeyUsage=serverAuth" 2>/dev/null
  keytool -importcert -noprompt -alias stand-in -file run/cert.pem -keystore run/truststore.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  echo "127.0.0.1 $HOSTS localhost" > run/hosts
  echo "$HOSTS" > run/hosts.list
fi

nohup node server.js > run/server.log 2>&1 &
echo $! > $PID
for _ in $(seq 1 50); do
  if answers; then echo "stand-in servers running (pid $(cat $PID))"; exit 0; fi
  kill -0 "$(cat $PID)" 2>/dev/null || break
  sleep 0.2
done
cat run/server.log >&2
echo "stand-in servers did not start" >&2
exit 1

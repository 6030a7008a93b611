#!/usr/bin/env bash
# Starts the local MQTT broker that the tests and the example talk to: Debian's mosquitto on
# 127.0.0.1:18830, with anonymous access off and one user (plugin / plugin-secret).
set -e
PORT=18830
DIR="${TMPDIR:-/tmp}/mqtt-plugin-broker"
(exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && exit 0
if ! command -v mosquitto >/dev/null; then
    apt-get update
    apt-get install -y mosquitto
fi
mkdir -p "$DIR"
PATH="$PATH:/usr/sbin" mosquitto_passwd -c -b "$DIR/passwd" plugin plugin-secret
chmod 644 "$DIR/passwd"
cat > "$DIR/mosquitto.conf" <<CONF
listener $PORT 127.0.0.1
allow_anonymous false
password_file $DIR/passwd
CONF
PATH="$PATH:/usr/sbin" mosquitto -c "$DIR/mosquitto.conf" -d
for i in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && exit 0
    sleep 0.1
done
echo "mosquitto did not start on 127.0.0.1:$PORT" >&2
exit 1

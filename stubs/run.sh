#!/usr/bin/env bash
# Starts one host stand-in (bukkit, bungee or velocity) in run/<name>/ with the built plug-in jars in
# plugins/ and the ball's server id set to <name>. Build first: mvn -B verify (or mvn -q install -DskipTests).
# Usage: stubs/run.sh <bukkit|bungee|velocity> <name> [host args...]
set -euo pipefail
host=${1:?usage: stubs/run.sh <bukkit|bungee|velocity> <name> [host args...]}
name=${2:?usage: stubs/run.sh <bukkit|bungee|velocity> <name> [host args...]}
shift 2
repo=$(cd "$(dirname "$0")/.." && pwd)
dir=${RUN_ROOT:-$repo/run}/$name
mkdir -p "$dir/plugins"

jars="core/target/hamster-core.jar ball/target/hamster-ball.jar"
ball_folder=HamsterBall
case $host in
    bukkit) jars="$jars currency/target/hamster-currency.jar stubs/vault/target/stub-vault.jar stubs/placeholderapi/target/stub-placeholderapi.jar" ;;
    bungee) [ $# -gt 0 ] || set -- 127.0.0.1:25577 lobby=127.0.0.1:25565 ;;
    velocity) [ $# -gt 0 ] || set -- 127.0.0.1:25577 lobby=127.0.0.1:25565; ball_folder=hamster-ball ;;
    *) echo "unknown host: $host" >&2; exit 2 ;;
esac
for jar in $jars; do
    if [ -f "$repo/$jar" ]; then cp -f "$repo/$jar" "$dir/plugins/"; else echo "missing $jar (not built yet)" >&2; fi
done

# The ball's config: the bundled default on first start, then the server id and name set to <name>.
ball_config=$dir/plugins/$ball_folder/config.yml
if [ -f "$repo/ball/target/hamster-ball.jar" ]; then
    mkdir -p "$(dirname "$ball_config")"
    [ -f "$ball_config" ] || unzip -p "$repo/ball/target/hamster-ball.jar" config.yml > "$ball_config"
    sed -i -E "s/^([[:space:]]+(id|name):).*/\1 \"$name\"/" "$ball_config"
fi

[ -n "${RUN_LAYOUT_ONLY:-}" ] && exit 0
stub=$repo/stubs/$host/target
cd "$dir"
exec java -cp "$stub/stub-$host.jar:$(cat "$stub/classpath.txt")" "stub.$host.Main" "$@"

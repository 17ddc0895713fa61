#!/bin/bash
# Starts the Expedit client on plain Equinox from the Maven build (mvn -B verify).
# Usage: ./run.sh WORKSPACE [Equinox/application arguments]
# WORKSPACE holds expedit.properties (the settings) and licence.xml (the licence); the program keeps
# its Derby database, users' data and expedit.log there too.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
WS=$(mkdir -p "$1" && cd "$1" && pwd); shift
RCP=$HERE/client/target/rcp
PLUGINS=$RCP/plugins
CONF=$RCP/configuration
cp "$HERE"/client/target/rs.cynelin.expedit.cclient-*.jar "$PLUGINS"/
if ls "$HERE"/stubs/target/rs.cynelin.expedit.stubs-*.jar >/dev/null 2>&1; then
  cp "$HERE"/stubs/target/rs.cynelin.expedit.stubs-*.jar "$PLUGINS"/   # stand-in of the p2 update command
fi
rm -rf "$CONF"; mkdir -p "$CONF"
OSGI=$(ls "$PLUGINS"/org.eclipse.osgi-[0-9]*.jar)
bundles=()
for f in "$PLUGINS"/*.jar; do
  case "$(basename "$f")" in
    org.eclipse.osgi-[0-9]*)            continue ;;
    org.eclipse.swt.gtk.*|org.eclipse.swt.svg-*) bundles+=("reference:file:$f") ;;
    org.apache.felix.scr-[0-9]*|org.eclipse.equinox.common-[0-9]*|org.eclipse.equinox.event-[0-9]*)
                                        bundles+=("reference:file:$f@2:start") ;;
    org.eclipse.core.runtime-[0-9]*)    bundles+=("reference:file:$f@start") ;;
    *)                                  bundles+=("reference:file:$f") ;;
  esac
done
# bundles a test adds (ProgramIT: its driver fragment)
bundles+=(${EXPEDIT_EXTRA_BUNDLES:-})
{
  echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=rs.cynelin.expedit.cclient.application"
  echo "eclipse.product=rs.cynelin.expedit.cclient.product"
  echo "osgi.instance.area=$WS"
  echo "osgi.user.area=$RCP/user"
  echo "eclipse.ignoreApp=false"
  echo "osgi.noShutdown=false"
} > "$CONF/config.ini"
# the language of the courier's country (Bosnia has its own texts and formats)
case "$(sed -n 's/^country *= *//p' "$WS/expedit.properties" 2>/dev/null | tr -d '\r ')" in
  BA) NL=bs_BA ;; SK) NL=sk_SK ;; ME) NL=sr_ME ;; *) NL=sr_RS ;;
esac
# exit code 23 asks for a restart (as the native launcher does)
while :; do
  rc=0
  java ${JAVA_OPTS:-} -jar "$OSGI" -configuration "$CONF" -data "$WS" -nl "$NL" -consoleLog -clearPersistedState "$@" || rc=$?
  [ "$rc" = 23 ] || exit "$rc"
done

#!/usr/bin/env bash
# Starts the desktop client (FrmApplet) on this machine with its stand-ins: the stand-in CA's test PKI, a SoftHSM2
# token standing in for the AKIS card (the person's keys and certificates; PIN 123456), the stand-in PC/SC reader
# holding it, the trusted root where the validation policy looks, and the stand-in KEP backend on port 8089 with a
# transactions file (codes 123456 and 234567). The backend stops when the client ends.
#   stubs/start-client.sh                      files in target/client-run (RUN_DIR to change)
#   CLIENT_MAIN=class CLIENT_CP=path ...       another main class (and class path) in place of FrmApplet
set -euo pipefail
cd "$(dirname "$0")/.."
R=${RUN_DIR:-$PWD/target/client-run}
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/cp.txt
JAVA=(java --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED -cp "target/classes:$(cat target/cp.txt)${CLIENT_CP:+:$CLIENT_CP}")
rm -rf "$R"
mkdir -p "$R/tokens"
"${JAVA[@]}" standin.ca.TestCa "$R/pki" url=http://localhost:8089 >/dev/null

export SOFTHSM2_CONF=$R/softhsm2.conf LD_LIBRARY_PATH=$R${LD_LIBRARY_PATH:+:$LD_LIBRARY_PATH}
printf 'directories.tokendir = %s\nobjectstore.backend = file\nlog.level = ERROR\n' "$R/tokens" > "$SOFTHSM2_CONF"
SLOT=$(softhsm2-util --init-token --free --label "AKIS TEST" --so-pin 12345678 --pin 123456 | sed -n 's/.*reassigned to slot //p')
for k in rsa:01 ec:02; do
  softhsm2-util --import "$R/pki/${k%:*}.key" --slot "$SLOT" --label "${k%:*}" --id "${k#*:}" --pin 123456 >/dev/null
  pkcs11-tool --module /usr/lib/softhsm/libsofthsm2.so --slot "$SLOT" --login --pin 123456 \
    --write-object "$R/pki/${k%:*}.crt" --type cert --id "${k#*:}" --label "${k%:*}" >/dev/null
done
ln -sf /usr/lib/softhsm/libsofthsm2.so "$R/libakisp11.so"
READER=(-Djava.security.properties=stubs/standin-pcsc.security -Djavax.smartcardio.TerminalFactory.DefaultType=Standin
  -Dstandin.pcsc.readers=akis -Dstandin.pcsc.reader.akis.card=TokenCard
  "-Dstandin.pcsc.reader.akis.name=Stand-in Reader ($(printf 'SoftHSM slot ID 0x%x' "$SLOT"))")

# the validation policy (config/certval-policy.xml) trusts the roots in ~/ImzagerMIM/kokler and reads CRLs from ~/ImzagerMIM/sil
mkdir -p "$HOME/ImzagerMIM/kokler" "$HOME/ImzagerMIM/sil"
cp "$R/pki/root.crt" "$HOME/ImzagerMIM/kokler/test-ca.crt"
cp "$R/pki/root.crl" "$HOME/ImzagerMIM/sil/test-ca.crl"

printf '%s\n' '123456|10000000146|C|Bu metni imzalıyorum.|' \
  '234567|12345678950|X|<belge/>|<b>XML belgesi</b> imzalanacak.' > "$R/tx.txt"
"${JAVA[@]}" standin.server.KepServer 8089 "$R/tx.txt" "$R/pki" > "$R/server.log" 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
until (exec 3<>/dev/tcp/localhost/8089) 2>/dev/null; do kill -0 $SERVER || { cat "$R/server.log"; exit 1; }; sleep 0.2; done
echo "Codes: 123456 (Ahmet Yılmaz, RSA), 234567 (Ayşe Demir, EC); PIN 123456"
"${JAVA[@]}" "${READER[@]}" "${CLIENT_MAIN:-tr.gov.quabeto.kep.digitalsignature.swing.FrmApplet}"

#!/bin/sh
# Arranca el applet en la pagina de prueba con el Nip dado ("-" para la MAC), junto al
# servidor de verificacion y el lector de prueba de stubs/. El PC es target/pc: su
# c:/SYS/MEM se prepara, con el lector instalado, solo la primera vez.
set -e
cd "$(dirname "$0")"
mvn -q compile
mkdir -p target/pc
cd target/pc
if [ ! -d c:/SYS/MEM ]; then
  mkdir -p c:/SYS/MEM
  cp ../../stubs/hna.exe c:/SYS/MEM/
fi
exec xvfb-run -a java --limit-modules java.desktop,java.logging,jdk.httpserver \
  -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8099 -Dinscritos=../../stubs/inscritos \
  -Dlector=../../stubs/hna.exe -cp ../classes servidor.Servidor "$1"

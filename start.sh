#!/bin/sh
# Builds the client, starts the server's stand-in from stubs/ on the port that infonu.jad's
# InfoNU-ServerURL names, and opens the client in MicroEmulator's window. The stand-in ends
# when the window is closed.
cd "$(dirname "$0")" || exit 1
mvn -q -DskipTests package || exit 1
port=$(sed -n 's|^InfoNU-ServerURL: .*:\([0-9]*\).*|\1|p' infonu.jad)
java stubs/InfoServer.java "$port" & server=$!
java -jar target/microemulator-2.0.4.jar --propertiesjad infonu.jad --appclasspath target/infonu.jar Base.INMIDlet
kill $server

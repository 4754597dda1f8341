#!/bin/sh
# Stand-in for the connectivity servers' start program that NCFmonitor runs (not the real thing):
# starts RendezvousApp, PNRApp and BluetoothDispatcher in the background, in the working
# directory NCFmonitor gives, and returns. Their output goes to ncf-*.log there.
# Classpath: $NCF_CLASSPATH, else target/cp.txt + target/classes of the repository holding this script.
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
CP=${NCF_CLASSPATH:-"$(cat "$ROOT/target/cp.txt"):$ROOT/target/classes"}
nohup java -cp "$CP" com.nokia.conn.p2p.RendezvousApp > ncf-rendezvous.log 2>&1 &
sleep 2
nohup java -cp "$CP" com.nokia.conn.p2p.PNRApp > ncf-pnr.log 2>&1 &
nohup java -cp "$CP" com.nokia.connect.p2p.app.BluetoothDispatcher > ncf-btdispatcher.log 2>&1 &

#!/bin/bash
# Builds the stand-in native device core (libsdk.so, libSdkConfig.so) into the folder given
# (default: target/native). JAVA_HOME defaults to the JDK of the javac on the PATH.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../target/native}
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
inc="-I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall $inc -o "$out/libSdkConfig.so" "$here/sdkconfig.c"
gcc -shared -fPIC -O2 -Wall $inc -o "$out/libsdk.so" "$here/sdk.c" -lpthread
echo "built $out/libsdk.so $out/libSdkConfig.so"

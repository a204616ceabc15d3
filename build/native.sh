#!/bin/bash
# Builds the native stand-in of the Unity plugin (stubs/native/delegate.c) into a shared library with
# the machine's gcc and the JDK's JNI headers ($JAVA_HOME if it has them, else the JDK running the build).
set -e
target=$1 jdk=$2
[ -f "$JAVA_HOME/include/jni.h" ] && jdk=$JAVA_HOME
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -Wall -I "$jdk/include" -I "$jdk/include/linux" stubs/native/delegate.c -o "$target/native/libunitystandin.so"

#!/bin/bash
# Generates R.java (static final ids) and the resources APK with Debian's aapt (packages aapt, android-framework-res).
# The AARs (copied by maven-dependency-plugin into $1) are unpacked here: their classes.jar (and libs/*.jar) go into
# the class output (androidx.test ones into test-classes), their res goes to aapt with --extra-packages.
set -euo pipefail
AAR_DIR=$1
BUILD=$2
HERE=$(cd "$(dirname "$0")" && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$BUILD/generated-sources/r
mkdir -p "$BUILD/classes" "$BUILD/test-classes" "$GEN"
RES_ARGS=()
PKGS=()
for aar in "$AAR_DIR"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  case $(basename "$dir") in androidx.test*) out=$BUILD/test-classes ;; *) out=$BUILD/classes ;; esac
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$j")
  done
  rm -rf "$out/META-INF"
  if [ "$out" = "$BUILD/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$HERE/AndroidManifest.xml" -S "$HERE/res" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$EXTRA" \
  -F "$BUILD/resources.ap_"

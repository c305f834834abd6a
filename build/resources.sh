#!/usr/bin/env bash
# Generate-sources step: unpacks the AARs Maven resolved (classes into target/classes or
# target/test-classes, res/ for aapt), then runs Debian's aapt to make R for the app, its libraries
# and the R packages the sources read.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r

packages=""
res_args=()
unpack() { # $1 = aar list file, $2 = classes dir, $3 = 1 to use its resources
  { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -d "$T/aars/$name" ] && continue
    mkdir -p "$T/aars/$name"
    unzip -q -o "$aar" -d "$T/aars/$name"
    for jar in "$T/aars/$name/classes.jar" "$T/aars/$name"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$2" -x 'META-INF/*.kotlin_module' 'META-INF/MANIFEST.MF' 2>/dev/null || true
      for km in $(unzip -Z1 "$jar" 2>/dev/null | grep '\.kotlin_module$' || true); do
        mkdir -p "$2/META-INF"
        unzip -p "$jar" "$km" > "$2/META-INF/$name-$(basename "$km")"
      done
    done
    echo "$name" >> "$T/aars/$3.list"
  done
}
unpack $T/aars-main.txt $T/classes main
grep -vxFf <(tr ':' '\n' < $T/aars-main.txt) <(tr ':' '\n' < $T/aars-test.txt) | tr '\n' ':' > $T/aars-testonly.txt || true
unpack $T/aars-testonly.txt $T/test-classes test

for name in $(cat $T/aars/main.list); do
  d=$T/aars/$name
  if [ -d "$d/res" ]; then
    # aapt 1 reads no aapt2 syntax: rewrite it in the unpacked copy.
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    find "$d/res" -name '*.xml' -exec perl -0pi -e \
      's{(<declare-styleable[^>]*>.*?</declare-styleable>)}{ my $b=$1; $b =~ s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; $b =~ s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g; $b }gse' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "${packages#:}:proxy.aidl:app.core.android.common" \
-A src/main/assets -F $T/app-resources.apk

#!/usr/bin/env bash
# Makes the androidx AARs usable to a plain Maven build: their classes go onto the class path
# (target/classes, test-only ones into target/test-classes), aapt builds the resources apk and the
# libraries' R classes, the hand-kept com/example/R.java is checked against aapt's ids, and
# Robolectric gets its test_config.properties.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
x="$target/aarx"

if [ ! -f "$x/.done" ] || [ "$root/pom.xml" -nt "$x/.done" ]; then
  rm -rf "$x"; mkdir -p "$x" "$target/classes" "$target/test-classes"
  for aar in "$target"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest="$target/classes"; [ -f "$target/aar/main/$name.aar" ] || dest="$target/test-classes"
    mkdir -p "$x/$name"; unzip -qo "$aar" -d "$x/$name"
    for jar in "$x/$name"/classes.jar "$x/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    # aapt v1 knows neither aapt2's short id form nor the API 31 attribute lStar.
    if [ -d "$x/$name/res" ]; then
      find "$x/$name/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
    fi
    [ "$dest" = "$target/classes" ] || rm -rf "$x/$name/res"
  done
  touch "$x/.done"
fi

res=(-S "$root/src/main/res"); pkgs=()
for d in "$x"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf "$target/gen"; mkdir -p "$target/gen"
aapt package -f -m --auto-add-overlay --no-crunch --custom-package com.example \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$target/gen" -F "$target/resources.ap_"

find "$target/gen" -name R.java ! -path '*/com/example/R.java' > "$target/gen/sources.txt"
javac -nowarn --release 17 -d "$target/classes" @"$target/gen/sources.txt"

# Every id of the hand-kept R.java must be the one aapt gave (res/values/public.xml fixes them).
ids() { awk '/class [a-z_]+ /{c=$0; sub(/.*class /,"",c); sub(/ .*/,"",c)}
  /int [A-Za-z_0-9]+ *= *0x/{l=$0; sub(/.*int /,"",l); gsub(/[ ;]/,"",l); print c"."l}' "$1" | sort; }
drift=$(comm -23 <(ids "$root/src/main/java/com/example/R.java") <(ids "$target/gen/com/example/R.java"))
if [ -n "$drift" ]; then echo "R.java ids drifted from aapt's:"; echo "$drift"; exit 1; fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.example
EOF

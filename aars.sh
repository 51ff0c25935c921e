#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes where
# both class paths see them, and compiles the app's resources with Debian's aapt: the app's R, one
# R class per library package (that library's symbols with the app's final ids), the resource APK
# and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
unjar() { unzip -qo "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }

if [ ! -f "$T/aar/.done" ]; then
  rm -rf "$T/aar" "$T/assets"
  mkdir -p "$T/aar" "$T/assets" "$T/classes" "$T/test-classes"
  : > "$T/aar-res-dirs.txt"
  for aar in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unjar "$jar" "$T/classes"
    done
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && echo "$d/res" >> "$T/aar-res-dirs.txt"
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  done
  for aar in "$T"/test-aars/*.aar; do
    d="$T/aar/test-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    unjar "$d/classes.jar" "$T/test-classes"
  done
  touch "$T/aar/.done"
fi

GEN=$T/generated-sources/r
rm -rf "$GEN" "$T/r-txt"
mkdir -p "$GEN" "$T/r-txt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  $(sed 's/^/-S /' "$T/aar-res-dirs.txt") -A "$T/assets" -I "$FRAMEWORK" \
  -J "$GEN" --output-text-symbols "$T/r-txt" -F "$T/resources.ap_"

# One R class per library package, holding that library's symbols with the ids of the full R.txt.
for d in "$T"/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  out="$GEN/${pkg//.//}/R.java"
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk 'NR==FNR { full[$2" "$3]=$0; next } ($2" "$3) in full && !seen[$2" "$3]++ { print full[$2" "$3] }' \
      "$T/r-txt/R.txt" "$d/R.txt" | sort -s -k2,2 |
  awk -v pkg="$pkg" '
    BEGIN { print "package " pkg ";"; print "public final class R {" }
    $2 != cur { if (cur != "") print "  }"; print "  public static final class " $2 " {"; cur = $2 }
    $1 == "int[]" { v = $0; sub(/^int\[\] [a-z]+ [^ ]+ /, "", v); print "    public static final int[] " $3 " = " v ";"; next }
    { print "    public static final int " $3 " = " $4 ";" }
    END { if (cur != "") print "  }"; print "}" }' > "$out"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.dorvinia.beahope
PROPS

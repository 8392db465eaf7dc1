#!/usr/bin/env bash
# Unpacks the AAR dependencies: their classes go onto the class path and their R.txt becomes
# their R class; then aapt makes the project's own R and the resource package Robolectric reads.
set -eu
out=target/generated-sources/r
mkdir -p "$out"
for f in target/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "$out/${pkg//.//}"
  sort -k2,2 -s "$d/R.txt" | awk -v pkg="$pkg" '
    BEGIN { print "package " pkg ";\npublic final class R {" }
    $2 != cls { if (cls != "") print "  }"; cls = $2; print "  public static final class " cls " {" }
    { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); t = ($1 == "int[]") ? "int[]" : "int"
      print "    public static " t " " $3 " = " (t == "int[]" ? "new int[] " : "") v ";" }
    END { if (cls != "") print "  }"; print "}" }' > "$out/${pkg//.//}/R.java"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F target/resources.ap_

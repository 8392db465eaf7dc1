#!/usr/bin/env bash
# Unpacks the AAR dependencies: their classes go onto the class path and their R.txt becomes
# their R class; then aapt makes the project's own R and the resource package Robolectric reads.
# The AARs' view ids (tags such code sets on views) are made the project's own ids, so they are
# real resource ids at run time and the AARs' R classes carry those values.
set -eu
out=target/generated-sources/r
mkdir -p "$out" target/aar-ids/values
for f in target/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
done
own_ids=$(cat src/main/res/values*/*.xml | sed -n 's/.*<item[^>]*type="id"[^>]*name="\([^"]*\)".*/\1/p; s/.*<item[^>]*name="\([^"]*\)"[^>]*type="id".*/\1/p')
{ echo '<resources>'
  cat target/aar/*/R.txt 2>/dev/null | awk '$1 == "int" && $2 == "id" { print $3 }' | sort -u | grep -vxF -f <(echo "$own_ids") \
    | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > target/aar-ids/values/aar_ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S target/aar-ids -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F target/resources.ap_ --output-text-symbols target
for f in target/aar/*.aar; do
  d=${f%.aar}
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "$out/${pkg//.//}"
  sort -k2,2 -s "$d/R.txt" | awk -v pkg="$pkg" '
    BEGIN { print "package " pkg ";\npublic final class R {" }
    FNR == NR { if ($1 == "int" && $2 == "id") own[$3] = $4; next }
    $2 != cls { if (cls != "") print "  }"; cls = $2; print "  public static final class " cls " {" }
    { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); t = ($1 == "int[]") ? "int[]" : "int"
      if (t == "int" && $2 == "id" && ($3 in own)) v = own[$3]
      print "    public static " t " " $3 " = " (t == "int[]" ? "new int[] " : "") v ";" }
    END { if (cls != "") print "  }"; print "}" }' target/R.txt - > "$out/${pkg//.//}/R.java"
done

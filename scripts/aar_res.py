"""Copies each unpacked AAR's res/ with the three rewrites Debian's aapt needs, and lists the AARs' packages."""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

src, dst = sys.argv[1], sys.argv[2]
packages = []
for name in sorted(os.listdir(src)):
    aar = os.path.join(src, name)
    manifest = os.path.join(aar, "AndroidManifest.xml")
    if os.path.isfile(manifest):
        m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
        if m and m.group(1) not in packages:
            packages.append(m.group(1))
    res = os.path.join(aar, "res")
    if not os.path.isdir(res):
        continue
    out = os.path.join(dst, name)
    shutil.copytree(res, out)
    for folder in os.listdir(out):
        for f in os.listdir(os.path.join(out, folder)):
            path = os.path.join(out, folder, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            if folder.startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                if "<declare-styleable" in text:
                    root = ET.fromstring(text.encode("utf-8"))
                    for st in root.iter("declare-styleable"):
                        seen = set()
                        for a in list(st.findall("attr")):
                            n = a.get("name")
                            if n in seen:
                                st.remove(a)
                                continue
                            seen.add(n)
                            if n.startswith("android:"):
                                a.attrib.pop("format", None)
                    text = ET.tostring(root, encoding="unicode")
            elif folder.startswith("layout"):
                text = text.replace('"@id/', '"@+id/')
            open(path, "w", encoding="utf-8").write(text)
os.makedirs(dst, exist_ok=True)
open(os.path.join(dst, "packages.txt"), "w").write(":".join(packages))

"""Writes src/main/res/values/public.xml (and ids.xml) from ResourceIds.java, so that R and ResourceIds give the
same number for the same resource. Pins each ResourceIds entry that the code uses and the res folder defines.
Run from the project's root after adding or removing resources: python3 scripts/public_xml.py"""
import os, re

SRC, RES = "src/main/java", "src/main/res"
ids = {}
kind = None
for line in open(os.path.join(SRC, "com/lordalin/my112/ResourceIds.java"), encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static int (\w+)\s*=\s*(\d+);", line)
    if m and kind:
        ids[(kind, m.group(1))] = int(m.group(2))

used = set()
for root, _, files in os.walk(SRC):
    for f in files:
        if f.endswith((".java", ".kt")) and f != "ResourceIds.java":
            text = open(os.path.join(root, f), encoding="utf-8").read()
            used.update(re.findall(r"\b(?:R|ResourceIds)\.(\w+)\.(\w+)", text))

defined = set()
for folder in os.listdir(RES):
    kind = folder.split("-")[0]
    for f in os.listdir(os.path.join(RES, folder)):
        path = os.path.join(RES, folder, f)
        if kind != "values":
            defined.add((kind, f.split(".")[0]))
        if f.endswith(".xml") and f not in ("public.xml", "ids.xml"):
            text = open(path, encoding="utf-8").read()
            for tag, name in re.findall(r"<(string-array|integer-array|array|string|color|dimen|style|bool|integer|plurals)\s[^>]*name=\"([^\"]+)\"", text):
                kind2 = "array" if tag.endswith("array") else ("string" if tag == "plurals" else tag)
                defined.add((kind2, name.replace(".", "_")))
            for name in re.findall(r"<item\s+type=\"id\"\s+name=\"([^\"]+)\"", text):
                defined.add(("id", name))
            for name in re.findall(r"@\+id/(\w+)", text):
                defined.add(("id", name))

pinned = sorted((k, n) for (k, n) in used if (k, n) in ids and (k, n) in defined)
style_names = {}
for folder in os.listdir(RES):
    if folder.startswith("values"):
        for f in os.listdir(os.path.join(RES, folder)):
            for name in re.findall(r"<style\s[^>]*name=\"([^\"]+)\"", open(os.path.join(RES, folder, f), encoding="utf-8").read()):
                style_names[name.replace(".", "_")] = name
with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for k, n in pinned:
        if k == "id":
            out.write(f'    <item type="id" name="{n}"/>\n')
    out.write("</resources>\n")
with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for k, n in pinned:
        name = style_names.get(n, n) if k == "style" else n
        out.write(f'    <public type="{k}" name="{name}" id="0x{ids[(k, n)]:08x}"/>\n')
    out.write("</resources>\n")
missing = sorted(f"{k}/{n}" for (k, n) in used if (k, n) in ids and (k, n) not in defined)
print(f"pinned {len(pinned)}; used in code but not defined in res: {len(missing)}")
for m in missing:
    print("  missing", m)

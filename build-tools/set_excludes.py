#!/usr/bin/env python3
"""Dev tool: writes the given list of first-commit files (one path under src/main/java per line, on stdin) into the
pom's one exclusion list, between the EXCLUDES-BEGIN and EXCLUDES-END markers."""
import re, sys
names = sorted({l.strip() for l in sys.stdin if l.strip()})
pom = open("pom.xml").read()
block = "".join(f'                    <exclude name="{n}"/>\n' for n in names)
pom = re.sub(r"(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)", lambda m: m.group(1) + block.rstrip("\n") + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)

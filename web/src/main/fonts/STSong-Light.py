#!/usr/bin/python3
# The font that the PDF outputs name, BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", NOT_EMBEDDED), as iText
# 2.1.7 reads a CJK font from the classpath (com/lowagie/text/pdf/fonts/): a copy of a font that this machine has,
# AR PL UMing (Debian's fonts-arphic-uming: its metrics), under the given name, with Adobe's UniGB-UCS2-H CMap
# (Debian's poppler-data: Unicode to CID in the Adobe-GB1 character collection). The font is not embedded: a PDF
# viewer shows the glyphs of its own Adobe-GB1 font.
# Run by the build (web/pom.xml, generate-resources): STSong-Light.py <output folder>
import os
import re
import struct
import sys

from fontTools.ttLib import TTCollection

CMAP = "/usr/share/poppler/cMap/Adobe-GB1/UniGB-UCS2-H"
FONT = "/usr/share/fonts/truetype/arphic/uming.ttc"

out = sys.argv[1]
os.makedirs(out, exist_ok=True)

# UniGB-UCS2-H.cmap: 0x10000 big-endian chars, the CID of each UCS-2 code (0 where none)
text = open(CMAP, encoding="latin-1").read()
cid = [0] * 0x10000
for block in re.findall(r"begincidrange(.*?)endcidrange", text, re.S):
    for lo, hi, first in re.findall(r"<([0-9a-fA-F]+)>\s*<([0-9a-fA-F]+)>\s*(\d+)", block):
        for code in range(int(lo, 16), int(hi, 16) + 1):
            cid[code] = int(first) + code - int(lo, 16)
for block in re.findall(r"begincidchar(.*?)endcidchar", text, re.S):
    for code, value in re.findall(r"<([0-9a-fA-F]+)>\s*(\d+)", block):
        cid[int(code, 16)] = int(value)
with open(os.path.join(out, "UniGB-UCS2-H.cmap"), "wb") as f:
    f.write(struct.pack(">65536H", *cid))
supplement = re.search(r"/Supplement (\d+) def", text).group(1)

# STSong-Light.properties: the descriptor and the CID widths (in 1000ths of the em) of AR PL UMing
font = TTCollection(FONT).fonts[0]
em = font["head"].unitsPerEm
scale = lambda v: int(round(v * 1000.0 / em))
glyphs = font.getBestCmap()
hmtx = font["hmtx"]
widths = {}
for code in range(0x10000):
    if cid[code] and code in glyphs and cid[code] not in widths:
        widths[cid[code]] = scale(hmtx[glyphs[code]][0])
os2, head = font["OS/2"], font["head"]
properties = {
    "Registry": "Adobe",
    "Ordering": "GB1",
    "Supplement": supplement,
    "Ascent": scale(os2.sTypoAscender),
    "Descent": scale(os2.sTypoDescender),
    "CapHeight": scale(getattr(os2, "sCapHeight", 0) or os2.sTypoAscender),
    "FontBBox": "[%d %d %d %d]" % tuple(scale(v) for v in (head.xMin, head.yMin, head.xMax, head.yMax)),
    # serif, symbolic (glyphs outside the standard Latin set)
    "Flags": 6,
    "ItalicAngle": 0,
    "StemV": int(50 + (os2.usWeightClass / 65.0) ** 2),
    "Panose": "".join("%02x" % b for b in struct.pack(">h", os2.sFamilyClass) + bytes(
        getattr(os2.panose, n) for n in ("bFamilyType", "bSerifStyle", "bWeight", "bProportion", "bContrast",
                                         "bStrokeVariation", "bArmStyle", "bLetterForm", "bMidline", "bXHeight"))),
    "W": " ".join("%d %d" % (c, w) for c, w in sorted(widths.items()) if w != 1000),
    "W2": "",
}
with open(os.path.join(out, "STSong-Light.properties"), "w") as f:
    f.writelines("%s=%s\n" % item for item in properties.items())

# which font takes which encodings, and which CMap file each encoding reads
with open(os.path.join(out, "cjkfonts.properties"), "w") as f:
    f.write("STSong-Light=Adobe-GB1_UniGB-UCS2-H_\n")
with open(os.path.join(out, "cjkencodings.properties"), "w") as f:
    f.write("UniGB-UCS2-H=UniGB-UCS2-H\n")

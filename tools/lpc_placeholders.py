#!/usr/bin/env python3
"""Writes the LPC manifest, its placeholder sheets and their credits under src/main/assets/lpc.

Run from the repo root: python3 tools/lpc_placeholders.py
LpcAssets reads lpc/studio_mm_manifest.json and lpc/<category>/<animation>/<item>_<animation>.png.
Each sheet is the LPC frame grid (64 px cells, one row per facing: up, left, down, right) with a
solid block where that category sits on the body, 1 px higher on odd columns. Not LPC art.
Output is the same on every run.
"""
import json, os, struct, zlib

ROOT = 'src/main/assets/lpc'
CELL = 64
# animation: frame columns of its sheet
COLUMNS = {'idle': 2, 'walk': 9, 'run': 8, 'slash': 6, 'thrust': 8, 'spellcast': 7, 'shoot': 13, 'hurt': 6}
# category: (material, block x0, y0, x1, y1 inside a cell, {item: RGB})
CATEGORIES = {
    'bodies': ('body', 22, 14, 42, 60, {'body': 0xE0AC69, 'body_muscular': 0xC68642}),
    'heads': ('body', 24, 4, 40, 20, {'heads_human': 0xE6B478, 'heads_orc': 0x6B8E23}),
    'hair': ('hair', 23, 2, 41, 9, {'hair_plain': 0x3C281E, 'hair_bob': 0x8B5A2B}),
    'legs': ('cloth', 22, 38, 42, 54, {'legs_pants2': 0x64462B, 'legs_skirt': 0x7B3F61}),
    'shoes': ('cloth', 22, 54, 42, 60, {'feet_boots_revised': 0x46321E, 'feet_sandals': 0xA0785A}),
    'tops': ('cloth', 20, 20, 44, 38, {'torso_clothes_longsleeve2': 0x283C8C, 'torso_clothes_tunic': 0x2E7D32}),
}
LAYER_ORDER = ['bodies', 'shoes', 'legs', 'tops', 'heads', 'hair']
PALETTES = {  # material: ramp: shades darkest to lightest
    'body': {'light': ['#C8965F', '#E0AC69', '#F1C27D'], 'tan': ['#8D5524', '#A86B3C', '#C68642'],
             'dark': ['#3B2219', '#5C3A21', '#7A4E2D']},
    'hair': {'raven': ['#0F0F14', '#1E1E28', '#32323C'], 'chestnut': ['#4A2512', '#6E3A1E', '#8B4F2A'],
             'blonde': ['#B8913A', '#D9B45A', '#F0D58C']},
    'cloth': {'navy': ['#141E46', '#1E2D64', '#2D4182'], 'brown': ['#3C2814', '#5A3C1E', '#785028'],
              'crimson': ['#5A0A14', '#8C1423', '#BE2837']},
}


def png(width, height, rgb, inside):
    """A 1-bit palette PNG: index 0 transparent, index 1 [rgb] where inside(x, y)."""
    rows = b''
    for y in range(height):
        bits = [1 if inside(x, y) else 0 for x in range(width)] + [0] * 7
        rows += b'\0' + bytes(sum(b << (7 - i) for i, b in enumerate(bits[x:x + 8])) for x in range(0, width, 8))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 1, 3, 0, 0, 0))
            + chunk(b'PLTE', b'\0\0\0' + rgb.to_bytes(3, 'big')) + chunk(b'tRNS', b'\0')
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def main():
    credits = ['filename,notes,authors,licenses,urls']
    for category, (_, x0, y0, x1, y1, items) in CATEGORIES.items():
        for item, rgb in items.items():
            for animation, columns in COLUMNS.items():
                def inside(x, y):
                    cx, cy = x % CELL, y % CELL + (x // CELL) % 2
                    return x0 <= cx < x1 and y0 <= cy < y1
                path = f'{category}/{animation}/{item}_{animation}.png'
                os.makedirs(os.path.dirname(f'{ROOT}/{path}'), exist_ok=True)
                with open(f'{ROOT}/{path}', 'wb') as f:
                    f.write(png(columns * CELL, 4 * CELL, rgb, inside))
                credits.append(f'{path},"Placeholder: a solid block on the frame grid, made by '
                               f'tools/lpc_placeholders.py; not LPC art",Min-Maxxed,None (placeholder),')
    manifest = {
        'layerOrder': LAYER_ORDER,
        'categories': {c: {'material': m, 'items': {i: list(COLUMNS) for i in items}}
                       for c, (m, _, _, _, _, items) in CATEGORIES.items()},
        'palettes': PALETTES,
        'rowNames': list(COLUMNS),
        'animations': {'slash': {'frames': 6, 'loop': 'forward', 'hitFrames': [4],
                                 'sequence': [f"{list(COLUMNS).index('slash')}:{c}" for c in range(6)]}},
    }
    with open(f'{ROOT}/studio_mm_manifest.json', 'w') as f:
        json.dump(manifest, f, indent=1)
        f.write('\n')
    os.makedirs(f'{ROOT}/credits', exist_ok=True)
    with open(f'{ROOT}/credits/CREDITS_USED.csv', 'w') as f:
        f.write('\n'.join(credits) + '\n')


if __name__ == '__main__':
    main()

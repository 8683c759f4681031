#!/usr/bin/env python3
"""Writes the placeholder art and sounds that the code names under src/main/res.

Run from the repo root: python3 tools/placeholder_res.py
Every R.drawable.<name> in src/main/java becomes a small solid PNG whose colour tells its
family (and the rarity where the name says it); every sound GameAudio loads becomes a
short 8-bit mono WAV tone. Output is the same on every run.
"""
import math, os, re, struct, zlib

RES = 'src/main/res'
RARITY = {'common': 0x9E9E9E, 'starter': 0x9E9E9E, 'uncommon': 0x4CAF50, 'rare': 0x2196F3,
          'epic': 0x9C27B0, 'legendary': 0xFF9800, 'prismatic': 0xE91E63}
# (name prefix, colour, shape); the first match wins.
FAMILIES = [
    ('bg_arena', 0x0D1B3A, 'fill'), ('bg_astral_light', 0x2B2152, 'fill'), ('bg_', 0x1A1238, 'fill'),
    ('spr_curr_', 0xFFC107, 'circle'), ('spr_stat_', 0x1E88E5, 'circle'), ('spr_hud_', 0x1E88E5, 'square'),
    ('enm_cycle01_enemy_boss', 0x8B1A1A, 'square'), ('enm_', 0xE53935, 'square'),
    ('wpn_b_', RARITY['common'], 'square'), ('wpn_r_', RARITY['rare'], 'square'),
    ('wpn_l_', RARITY['legendary'], 'square'), ('wpn_u_', RARITY['prismatic'], 'square'),
    ('arm_', 0xA1887F, 'square'), ('boot_', 0xA1887F, 'square'), ('shd_', 0xA1887F, 'square'),
    ('ring_', 0x26A69A, 'circle'), ('tri_', 0x26A69A, 'circle'),
    ('spr_chest_', 0x8D6E63, 'square'), ('spr_drop_', 0x8D6E63, 'square'),
    ('spr_btn_', 0x78909C, 'square'), ('spr_', 0x00BCD4, 'circle'), ('', 0x78909C, 'square'),
]
SOUNDS = {  # name: [(Hz, ms)], 8000 Hz 8-bit mono
    'sfx_click': [(1200, 30)], 'sfx_click_soft': [(800, 30)],
    'sfx_sword_1': [(1000, 40), (700, 60)], 'sfx_sword_2': [(1100, 40), (780, 60)],
    'sfx_sword_3': [(1250, 40), (880, 60)], 'sfx_punch': [(150, 80)],
    'sfx_hurt': [(440, 60), (330, 90)], 'sfx_monster_hurt': [(220, 60), (165, 100)],
    'sfx_level_up': [(523, 80), (659, 80), (784, 80), (1047, 160)],
    'music_theme': [(262, 100), (330, 100), (392, 100), (523, 100), (392, 100), (330, 100)],
}


def png(w, h, rgb, shape):
    r, g, b = rgb >> 16, rgb >> 8 & 255, rgb & 255
    def inside(x, y):
        if shape == 'fill':
            return True
        if shape == 'circle':
            return (x - 7.5) ** 2 + (y - 7.5) ** 2 <= 49
        return 1 <= x <= 14 and 1 <= y <= 14
    raw = b''.join(b'\0' + b''.join(bytes((r, g, b, 255)) if inside(x, y) else bytes(4) for x in range(w))
                   for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def wav(notes, rate=8000):
    data = bytearray()
    for hz, ms in notes:
        n = rate * ms // 1000
        data += bytes(128 + int(100 * (1 - i / n) * math.sin(2 * math.pi * hz * i / rate)) for i in range(n))
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8) + b'data' + struct.pack('<I', len(data)) + data)


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


names = set()
for d, _, files in os.walk('src/main/java'):
    for f in files:
        with open(os.path.join(d, f), encoding='utf-8') as src:
            names.update(re.findall(r'R\.drawable\.(\w+)', src.read()))
for name in sorted(names):
    _, rgb, shape = next(fam for fam in FAMILIES if name.startswith(fam[0]))
    rgb = next((RARITY[t] for t in name.split('_') if t in RARITY), rgb)
    w, h = (16, 9) if '16x9' in name else (9, 16) if name.startswith('bg_') else (16, 16)
    write(f'{RES}/drawable-nodpi/{name}.png', png(w, h, rgb, shape))
for name, notes in SOUNDS.items():
    write(f'{RES}/raw/{name}.wav', wav(notes))
print(f'{len(names)} drawables, {len(SOUNDS)} sounds')

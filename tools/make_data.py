#!/usr/bin/env python3
"""Writes the game's data files and blank UI art in their plainest working form into
src/main/resources (the class-path root; the scene bundle /a /b /s0 /s1 is
tools/make_scenes.py's). Formats: ../shared/notes/resources.md, checked against the readers
(GameMain.loadEntryData/loadMates/loadMonsters/loadIntTable, DataTables.readRecord/buildRecord,
BattleUnit.load, Character.load, Enemy.load, EnemyTeam.loadTeam, Bag.loadFromStream,
GameHelper.loadMidi, SpriteSheet). Also writes game.jad at the project root.
Run: python3 tools/make_data.py   (stdlib only; every PNG through tools/pngs.py)

It makes:
- UI/title/battle PNGs (one flat colour each), sized to the regions the code cuts from them;
- /e (64 global slots, all 0);
- /ArmData.bin (table 0: equipment; 70 records), /ItemData.bin (table 1: items; 106 records),
  /SkillData.bin (table 2: skills; 136 records): the ids the code's fixed tables name
  (shops, gambling rewards, showcase, level-up skills) all exist; the few records the jobs use
  are listed in NAMED_* below, the rest are plain fillers;
- /MateData.bin (3 mates), /MonsterData.bin (3 monsters) and /MonsterData.png (their offsets),
  /OwnTeam.bin, /EnemyTeam.bin (all 76 team slots of DataTables.fileOffsets);
- /s.bin (8 clips, each a minimal MIDI file);
- external sprite sheets "/<name>.bin" + "/<name>.png": a_loading, a_role01, a_stars, a_t1..a_t3,
  a_xuanze, f_effect, a_zhishi and each battle unit's sheet (r_*).
"""
import os
import struct
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from pngs import write_png  # noqa: E402

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, 'src', 'main', 'resources')


def s8(v): return struct.pack('>b', v)
def u8(v): return struct.pack('>B', v)
def s16(v): return struct.pack('>h', v)
def u16(v): return struct.pack('>H', v)
def s32(v): return struct.pack('>i', v)
def boolean(v): return b'\1' if v else b'\0'


def utf(s):
    b = s.encode('utf-8')  # plain text: no NUL and no supplementary characters, so UTF-8 = modified UTF-8
    return u16(len(b)) + b


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- images
# name: (w, h). Sizes follow what the code cuts (see resources.md and the MenuScreen drawing code).
IMAGES = {
    'u_x6': (100, 50), 'u_x6_2009': (120, 20),            # splash, drawn whole
    'u_root': (20, 100),                                  # 5 tiles stacked (height / 5)
    'c_f1': (80, 100), 'c_f2': (80, 100), 'c_f3': (80, 100),  # title frames, side by side
    'c_wenzi': (80, 160),                                 # 8 menu words stacked (height / 8)
    'c_biaoti': (200, 60), 'c_xuanze': (100, 24), 'c_zhuangshi': (67, 67),
    'u_reel': (84, 63),                                   # 21-px frame tiles, corner cut at (21,21,28,28)
    'u_0': (100, 20),                                     # panel edge: height > 12, width >= 176 - width
    'u_c1': (16, 16), 'u_c2': (16, 16), 'u_c3': (16, 16), 'u_c5': (16, 16),
    'u_arrow': (19, 11),                                  # (0,0,8,11) and (8,0,11,11)
    'u_icons': (192, 16),                                 # 12 icons of 16x16 in a row
    'u_num1': (7 * 17, 9), 'u_num2': (7 * 17, 10), 'u_num3': (6 * 17, 7),  # 17 glyphs each
    'u_num4': (12 * 17, 16), 'u_num5': (13 * 17, 19),
    'u_word': (28, 9 * 14),                               # 9 labels stacked
    'u_word5': (40, 6 * 12),                              # 6 rows stacked
    'u_word6': (5 * 20, 20),                              # 5 icons side by side
    'u_intcor': (30, 30),
    'u_gameball': (12, 7 * 12),                           # square cells stacked (width = cell)
    'u_gold': (16, 16), 'u_gas': (60, 8),
    'u_lizi': (40, 40),                                   # 10-px particle cells, up to (29,11)+10 and (20,30)+20
    'u_heads': (37, 3 * 17),                              # 3 portrait rows of 37x17 (one per mate F3)
    'b_bat1': (240, 160), 'b_bat2': (240, 160), 'b_bat3': (240, 160),  # battle backgrounds
    'u_cg1': (180, 166),                                  # opcode 41, id -1 (scene data)
}
for _i in range(1, 9):
    IMAGES['u_sq%d' % _i] = (100, 100)                    # showcase/intro pictures (styles 1..8)


def colour(i):
    # a distinct flat colour per image: spread hues by index
    r = (60 + 97 * i) % 256
    g = (120 + 57 * i) % 256
    b = (200 + 31 * i) % 256
    return (r, g, b)


# ---------------------------------------------------------------- sprite sheets
def sheet_bin(image, w, h, dx, dy, frames=8, anims=1):
    """External sheet: UTF image base name, one region (the whole image), `frames` frames that
    each draw it at (dx, dy), `anims` animations of one frame (1 tick). Animation ids wrap."""
    out = utf('/' + image)
    out += s32(1) + s32(0) + s32(0) + s32(w) + s32(h)                  # regions
    out += u8(frames)
    for _ in range(frames):
        out += b'\0\0' + u8(1) + u16(0) + u16(0) + s16(dx) + s16(dy)   # region 0, no flip
    out += u8(anims)
    for a in range(anims):
        f = a % frames
        out += b'\0' + u8(1) + struct.pack('<H', (1 << 10) | f) + s16(0) + s16(0)
    return out


SHEETS = {
    # name: (w, h, dx, dy)
    'a_loading': (120, 12, -60, -12),
    'a_role01': (16, 24, -8, -24),
    'a_stars': (12, 12, -6, -6),
    'a_t1': (48, 48, 0, 0), 'a_t2': (48, 48, 0, 0), 'a_t3': (48, 48, 0, 0),  # dialog portraits
    'a_xuanze': (16, 16, -8, -60),
    'f_effect': (24, 24, -12, -24),
    'a_zhishi': (24, 8, -12, -4),
    # battle units (sheet names used in the unit records below)
    'r_hero': (32, 48, -16, -48), 'r_mate1': (32, 48, -16, -48), 'r_mate2': (32, 48, -16, -48),
    'r_mon0': (32, 40, -16, -40), 'r_mon1': (40, 48, -20, -48), 'r_mon2': (48, 64, -24, -64),
}


# ---------------------------------------------------------------- tables (DataTables.readRecord)
def record(kind, name, label, index, b=(), s=(), i=(0,), f=(), x=('', ''), g=(), a=(), tail=None):
    """Fixed layout every kind accepts: 18 bytes, 10 shorts, 1 int, 6 flags, 2 strings,
    6 byte grids, 0 short grids, 9 aux bytes; + level, rank for table 2.
    b/s/a are given from index 1 (b[0] = bytes[1], s[0] = shorts[1], a[0] = aux[0])."""
    b = list(b) + [0] * (18 - len(b))
    s = list(s) + [0] * (10 - len(s))
    f = list(f) + [False] * (6 - len(f))
    g = list(g) + [[]] * (6 - len(g))
    a = list(a) + [0] * (9 - len(a))
    out = s8(kind) + utf(name) + utf(label) + s16(index)
    out += s8(18) + b''.join(s8(v) for v in b)
    out += s8(10) + b''.join(s16(v) for v in s)
    out += s8(len(i)) + b''.join(s32(v) for v in i)
    out += s8(6) + b''.join(boolean(v) for v in f)
    out += s8(len(x)) + b''.join(utf(v) for v in x)
    out += s8(6) + b''.join(s8(len(row)) + b''.join(s8(v) for v in row) for row in g)
    out += s8(0)
    out += s8(9) + b''.join(s8(v) for v in a)
    if tail is not None:
        out += s8(tail[0]) + s8(tail[1])
    return out


# Table 0 (ArmData) kind 0 = equipment. bytes[1] level needed; shorts: [1] +maxHp, [2] +maxMp,
# [3] +maxRage, [4] buy price, [5] sell price, [6] +damage min, [7] +damage max, [8] +defence,
# [9] +dodge (/10000), [10] +crit (/10000); aux[0] slot (0-3; 4 = set bonus), aux[1] class
# (4 = any mate), aux[2] weapon type (2 = any).
def arm(i, name, slot, price, dmg=0, dfn=0, hp=0, label='装备'):
    return record(0, name, label, i, b=[0], s=[hp, 0, 0, price, price // 2, dmg, dmg, dfn],
                  a=[slot, 4, 2])


NAMED_ARM = {
    0: ('铁剑', 0, 100, 5, 0, 0),        # shop 2, chest (scene)
    6: ('皮甲', 1, 120, 0, 3, 0),        # shop 2, locked chest (scene)
    12: ('布鞋', 2, 80, 0, 1, 10),       # shop 2
    18: ('木剑', 0, 40, 2, 0, 0),        # starting bag
    30: ('护身符', 3, 60, 0, 0, 20),     # starting bag
    42: ('赌博筹码', 3, 10, 0, 0, 0),    # gambling chips (item 42)
    46: ('神器一', 0, 999, 20, 0, 0),    # official-site artifacts 46..48
    47: ('神器二', 1, 999, 0, 10, 0),
    48: ('神器三', 2, 999, 0, 5, 50),
}
ARM_COUNT = 70


def make_arm():
    out = s16(ARM_COUNT)
    for i in range(ARM_COUNT):
        if i in NAMED_ARM:
            n, slot, price, dmg, dfn, hp = NAMED_ARM[i]
            out += arm(i, n, slot, price, dmg, dfn, hp)
        else:
            out += arm(i, '装备%d' % i, i % 4, 50, 1, 1, 0)
    return out


# Table 1 (ItemData). shorts[1] buy price, shorts[2] sell price for every kind.
# kind 0 medicine: bytes[1] targets (cost 1/4), [2] MP %, [3] HP %, [4] rage %; shorts[3] MP,
#   [4] HP, [5] rage; flags[0] ends the turn in battle, [1] revives; aux[0] target mode (0 = one
#   of own side).
# kind 1 manual: bytes[1] level needed; shorts[3] skill id taught.
# kind 3 special: ints[0] expert fee (> 0 also = sellable); flags[0] needs the expert;
#   grids: [0] table-1 rewards, [1] free chances, [2] expert chances, [3] table-0 rewards,
#   [4] free chances, [5] expert chances.
def medicine(i, name, price, hp=0, mp=0, label='药品'):
    return record(0, name, label, i, s=[price, price // 2, mp, hp, 0], f=[True], a=[0])


def special(i, name, fee, expert, label='特殊物品'):
    return record(3, name, label, i, s=[fee * 2, fee], i=(fee,), f=[expert],
                  g=[[0], [50], [90], [0], [50], [90]])


NAMED_ITEM = {
    0: lambda: medicine(0, '金创药', 20, hp=50, label='恢复50点生命'),       # starting bag
    1: lambda: medicine(1, '印度神油', 50, label='只可在战斗中使用'),        # battle-only
    2: lambda: medicine(2, '回气丹', 30, mp=30, label='恢复30点精气'),       # starting bag
    3: lambda: record(1, '剑法秘籍', '学会技能18', 3, b=[0], s=[10, 5, 18]),  # manual
    4: lambda: special(4, '神秘石', 0, False, '无法出售的石头'),             # unsellable special
    5: lambda: special(5, '古玉', 5, True, '须专家鉴定'),                  # sellable, expert
    42: lambda: special(42, '赌博筹码', 0, False, '赌博用的筹码'),          # gambling chips
    46: lambda: special(46, '神器一', 0, False, '官网神器'),
    47: lambda: special(47, '神器二', 0, False, '官网神器'),
    48: lambda: special(48, '神器三', 0, False, '官网神器'),
}
ITEM_COUNT = 106


def make_items():
    out = s16(ITEM_COUNT)
    for i in range(ITEM_COUNT):
        if i in NAMED_ITEM:
            out += NAMED_ITEM[i]()
        else:
            out += medicine(i, '药品%d' % i, 10, hp=10, label='恢复10点生命')
    return out


# Table 2 (SkillData). kind 0 attack skill: bytes[1] predecessor (-1 none), [2..4] HP/MP/rage
# cost %, [6] targets, [18] level needed; shorts[1..3] HP/MP/rage change (negative = cost),
# [4] damage bonus %, [5] wait frames; aux[0] target mode (3 = one enemy).
# kind 1 support skill: bytes[1] predecessor, [2] heal % of max HP, [3] MP %, [12] level needed;
#   shorts[1] HP healed, [2] MP, [3..5] HP/MP/rage change (negative = cost); aux[0] target mode.
# trailing level, rank = target / caster animation.
def attack_skill(i, name, mp_cost, bonus, label='攻击技能'):
    return record(0, name, label, i, b=[-1], s=[0, -mp_cost, 0, bonus, 2], a=[3],
                  x=('', ''), tail=(0, 0))


def heal_skill(i, name, heal, mp_cost, label='治疗技能'):
    return record(1, name, label, i, b=[-1], s=[heal, 0, 0, -mp_cost, 0, 0, 2], a=[0],
                  tail=(0, 0))


NAMED_SKILL = {
    0: lambda: attack_skill(0, '剑气', 10, 50, '耗10精气,伤害加五成'),
    1: lambda: heal_skill(1, '治疗术', 50, 15, '耗15精气,恢复50生命'),
    2: lambda: attack_skill(2, '雷霆', 200, 200, '耗200精气'),
    18: lambda: attack_skill(18, '秘籍剑法', 5, 30, '秘籍所授'),
}
SKILL_COUNT = 136


def make_skills():
    out = s16(SKILL_COUNT)
    for i in range(SKILL_COUNT):
        out += NAMED_SKILL[i]() if i in NAMED_SKILL else attack_skill(i, '技能%d' % i, 5, 10)
    return out


# ---------------------------------------------------------------- units (BattleUnit.load)
def unit(name, desc, f3, dmg_min, dmg_max, defence, max_hp, hit, level, exp, sheet, skills,
         height=50, armor=30, dodge=0, crit=0):
    out = utf(name) + utf(desc) + s16(f3) + s16(0)
    # 6 ints: damage min, damage max, defence, dodge /10000, crit /10000, max HP
    out += b''.join(s32(v) for v in (dmg_min, dmg_max, defence, dodge, crit, max_hp))
    out += s16(0)
    out += s16(hit) + s16(0) + s16(1)          # hit %, damage reduction %, defence multiplier
    out += s16(0) + s16(0)
    out += b''.join(s16(v) for v in (0,) * 9) + s16(level)   # status chances/turns..., level
    out += u16(exp)
    out += utf(sheet) + s16(0) + utf('')        # battle sheet, filter 0, no shout
    out += s16(0) + s16(0) + s16(armor) + s16(height)
    out += s16(len(skills)) + b''.join(s16(v) for v in skills)
    return out


def mate(name, f3, sheet, skills, dmg, max_hp, max_mp):
    out = unit(name, name, f3, dmg, dmg + 4, 2, max_hp, 90, 1, 0, sheet, skills, dodge=500, crit=500)
    # Character.load: max MP, max rage, weapon type, speed, then growth of max MP, max rage,
    # damage min, damage max, defence, dodge, crit, max HP
    out += b''.join(s16(v) for v in (max_mp, 100, 0, 100, 5, 0, 2, 2, 1, 0, 0, 10))
    out += s16(0) + s16(0) + utf('')
    return out


def make_mates():
    mates = [
        mate('轩辕', 0, 'r_hero', [0, 1, 2], 8, 100, 50),    # F3 0: fights (battle flag)
        mate('小菊', 1, 'r_mate1', [1], 6, 80, 60),
        mate('毕方', 2, 'r_mate2', [0], 7, 90, 40),
    ]
    return s16(len(mates)) + b''.join(mates)


def monster(name, dmg_min, dmg_max, max_hp, hit, exp, sheet, skills, chances, gold,
            drops=(), drop_chances=(), props=(), prop_chances=(), level=1):
    out = unit(name, name, 0, dmg_min, dmg_max, 1, max_hp, hit, level, exp, sheet, skills)
    out += s16(gold) + s16(0)

    def lst(v): return s16(len(v)) + b''.join(s16(x) for x in v)
    out += lst(drops) + lst(drop_chances) + lst(props) + lst(prop_chances) + lst(chances)
    out += s16(0) * 3
    return out


MONSTERS = [
    # 0: weak, drops medicine 0 (table 1) and sword 0 (table 0), 20% chance of skill 0
    monster('小妖', 3, 5, 30, 80, 10, 'r_mon0', [0], [20], 20,
            drops=[0], drop_chances=[60], props=[0], prop_chances=[30]),
    # 1: heals itself (skill 1) or attacks with skill 0
    monster('狼妖', 4, 8, 60, 80, 20, 'r_mon1', [1, 0], [20, 20], 40, drops=[2], drop_chances=[50]),
    # 2: far too strong for a starting party (a battle to lose)
    monster('妖王', 300, 400, 9999, 100, 100, 'r_mon2', [0], [10], 500, level=30),
]


def make_monsters():
    out = s16(len(MONSTERS))
    offsets = []
    for m in MONSTERS:
        offsets.append(len(out))
        out += m
    table = s32(len(offsets)) + b''.join(u16(o) for o in offsets)
    return out, table


# ---------------------------------------------------------------- teams
FILE_OFFSETS = [
    2, 10, 18, 26, 36, 44, 50, 60, 70, 78, 86, 94, 104, 112, 120, 128, 136, 144, 152, 162, 172,
    180, 190, 198, 206, 216, 224, 232, 242, 250, 260, 268, 278, 288, 298, 306, 316, 324, 334,
    344, 354, 362, 372, 380, 390, 400, 410, 420, 430, 440, 448, 458, 466, 476, 486, 494, 502,
    512, 522, 532, 542, 550, 558, 568, 578, 584, 590, 596, 604, 614, 624, 634, 644, 650, 656,
    662]  # DataTables.fileOffsets
TEAMS = {0: [0], 1: [0, 1], 2: [2]}  # roaming monster: team 0; scripted battle: team 1; 2 loses


def make_enemy_teams():
    out = bytearray(b'\0\0')
    for t, off in enumerate(FILE_OFFSETS):
        assert len(out) == off
        end = FILE_OFFSETS[t + 1] if t + 1 < len(FILE_OFFSETS) else off + 6
        ids = TEAMS.get(t, [0])
        rec = s16(t) + s16(len(ids)) + b''.join(s16(v) for v in ids)
        assert len(rec) <= end - off
        out += rec + b'\0' * (end - off - len(rec))
    return bytes(out)


def make_own_team():
    # mapId, entries (the party ids), an ignored short, 4 empty skipped lists
    return s16(0) + s16(3) + s16(0) + s16(1) + s16(2) + s16(0) + s16(0) * 4


# ---------------------------------------------------------------- music
def midi():
    track = b'\x00\xff\x2f\x00'  # end of track
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


def make_music(clips=8):
    data = [midi() for _ in range(clips)]
    offs = [0]
    for d in data:
        offs.append(offs[-1] + len(d))
    # the count is the number of offsets (clips + 1): loadMidi reads musicStart[i + 1]
    return s32(len(offs)) + b''.join(s32(o) for o in offs) + b''.join(data)


# ---------------------------------------------------------------- JAD
JAD = """MIDlet-1: GameMIDlet, , GameMIDlet
MIDlet-Name: GameMIDlet
MIDlet-Vendor: Example
MIDlet-Version: 1.0.0
MIDlet-Jar-URL: game.jar
MicroEdition-Configuration: CLDC-1.0
MicroEdition-Profile: MIDP-2.0
X6GAME: FALSE
Channel-ID: 0000
Province-ID: 00
Operator-ID: 0
Device-ID: 0
Version-ID: 1
Sms-Code-0: CODE0
Sms-Number-0: 10000000000
Sms-Code-1: CODE1
Sms-Number-1: 10000000001
Sms-Code-2: CODE2
Sms-Number-2: 10000000002
"""


def main():
    os.makedirs(OUT, exist_ok=True)
    names = sorted(IMAGES) + sorted(SHEETS)
    for name in sorted(IMAGES):
        w, h = IMAGES[name]
        write_png(os.path.join(OUT, name + '.png'), w, h, colour(names.index(name)))
    for name in sorted(SHEETS):
        w, h, dx, dy = SHEETS[name]
        write_png(os.path.join(OUT, name + '.png'), w, h, colour(names.index(name)))
        put(name + '.bin', sheet_bin(name, w, h, dx, dy))
    put('e', s16(64) + s16(0) * 64)
    put('ArmData.bin', make_arm())
    put('ItemData.bin', make_items())
    put('SkillData.bin', make_skills())
    put('MateData.bin', make_mates())
    data, table = make_monsters()
    put('MonsterData.bin', data)
    put('MonsterData.png', table)
    put('OwnTeam.bin', make_own_team())
    put('EnemyTeam.bin', make_enemy_teams())
    put('s.bin', make_music())
    with open(os.path.join(ROOT, 'game.jad'), 'w', encoding='utf-8') as f:
        f.write(JAD)


if __name__ == '__main__':
    main()

/*
 * Supplies sixty-five int arrays, styleable01 to styleable65, plus int position constants for some
 * of them; everything is fixed at class load and no methods act on the data. Callers index an
 * array with a matching position constant to fetch one id, so a position is only meaningful for
 * its own array. Every non-empty array is strictly ascending, so no id repeats inside one set,
 * while the same id can sit in several sets at different positions. The position constants are
 * compile-time constants inlined into callers, while the arrays are handed out by reference.
 */
package app.resources;

// Attribute id sets; each index constant is a position inside the set it is named after.
public final class StyleableAttrs {
    /**
     * Zero-length set, the first of several; a loop over it runs zero times.
     */
    public static final int[] styleable01 = {};
    /**
     * One-entry set; 16842931 is also position 0 of styleable27 and styleable37, so the same id
     * lives in three sets.
     */
    public static final int[] styleable02 = {16842931};
    /**
     * 16843071 recurs as the first entry of styleable19, which follows it with twelve further ids.
     */
    public static final int[] styleable03 = {16843071};
    public static final int[] styleable04 = {
            2130968635, 2130968636, 2130968769, 2130968897, 2130969163, 2130969245
    };
    public static final int[] styleable05 = {2130968857, 2130968926};
    public static final int[] styleable06 = {};
    /**
     * Entries run strictly upward, smaller ids first; 16842964 is also position 0 of styleable64.
     */
    public static final int[] styleable07 = {
            16842964, 16843919, 16844096, 2130968850, 2130968858, 2130969008
    };
    /**
     * Positions 0 to 5 cover all six entries, so for example styleable07[styleable07Index3] reads
     * 2130968850. Being compile-time constants, these values are copied into callers, so changing
     * one requires recompiling them.
     */
    public static final int styleable07Index0 = 0;
    public static final int styleable07Index1 = 1;
    public static final int styleable07Index2 = 2;
    public static final int styleable07Index3 = 3;
    public static final int styleable07Index4 = 4;
    public static final int styleable07Index5 = 5;
    public static final int[] styleable08 = {2130969150, 2130969151, 2130969152, 2130969153};
    public static final int[] styleable09 = {2130969006, 2130969007};
    /**
     * styleable09Index1 picks 2130969007, the second and last entry.
     */
    public static final int styleable09Index0 = 0;
    public static final int styleable09Index1 = 1;
    public static final int[] styleable10 = {16843033, 2130969147, 2130969233, 2130969234};
    public static final int[] styleable11 = {16843074, 2130969229, 2130969230, 2130969231};
    public static final int[] styleable12 = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    public static final int[] styleable13 = {};
    public static final int[] styleable14 = {};
    public static final int[] styleable15 = {
            2130968638, 2130968867, 2130968868, 2130968869, 2130968870, 2130968903
    };
    public static final int[] styleable16 = {};
    /**
     * Positions 0 to 3 address all four entries; 2130968648, which would fall between positions 1
     * and 2 by value, is absent here and forms styleable51 on its own.
     */
    public static final int[] styleable17 = {2130968646, 2130968647, 2130968649, 2130968650};
    public static final int styleable17Index0 = 0;
    public static final int styleable17Index1 = 1;
    public static final int styleable17Index2 = 2;
    public static final int styleable17Index3 = 3;
    public static final int[] styleable18 = {2130968621};
    /**
     * Thirteen entries; position 0 matches styleable03, positions 2 to 7 are six consecutive ids,
     * and positions 8 to 12 are five more.
     */
    public static final int[] styleable19 = {
            16843071, 16843072, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686,
            2130968810, 2130968811, 2130968812, 2130968813, 2130968814
    };
    public static final int[] styleable20 = {};
    public static final int[] styleable21 = {
            2130968733, 2130968748, 2130968749, 2130968750, 2130969138, 2130969139
    };
    public static final int[] styleable22 = {};
    public static final int[] styleable23 = {2130968951, 2130968952};
    public static final int[] styleable24 = {16843173, 16843551, 16844359, 2130968622, 2130968943};
    public static final int[] styleable25 = {16843015, 2130968672, 2130968679, 2130968680};
    public static final int[] styleable26 = {2130968942, 2130969154};
    public static final int[] styleable27 = {
            16842931, 2130968948, 2130968949, 2130968950, 2130968994, 2130969003, 2130969004
    };
    public static final int[] styleable28 = {2130968655, 2130968656};
    public static final int[] styleable29 = {};
    public static final int[] styleable30 = {};
    public static final int styleable30Index0 = 0;
    public static final int styleable30Index1 = 1;
    public static final int styleable30Index2 = 2;
    public static final int styleable30Index3 = 3;
    public static final int styleable30Index4 = 4;
    public static final int styleable30Index5 = 5;
    public static final int styleable30Index6 = 6;
    public static final int styleable30Index7 = 7;
    public static final int styleable30Index8 = 8;
    public static final int styleable30Index9 = 9;
    public static final int styleable30Index10 = 10;
    public static final int styleable30Index11 = 11;
    public static final int styleable30Index12 = 12;
    /**
     * Single-entry set read through styleable31Index0, which is 0, the only position it has.
     */
    public static final int[] styleable31 = {2130968645};
    public static final int styleable31Index0 = 0;
    public static final int[] styleable32 = {2130968936, 2130969010};
    /**
     * Seven consecutive ids, 2130968883 to 2130968889, each one greater than the last.
     */
    public static final int[] styleable33 = {
            2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889
    };
    public static final int[] styleable34 = {};
    public static final int[] styleable35 = {16843017, 16843264, 2130968893};
    /**
     * styleable35Index2 reads 2130968893, the last of three entries.
     */
    public static final int styleable35Index0 = 0;
    public static final int styleable35Index1 = 1;
    public static final int styleable35Index2 = 2;
    public static final int[] styleable36 = {};
    public static final int[] styleable37 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] styleable38 = {16843436, 16843437};
    public static final int[] styleable39 = {};
    public static final int styleable39Index0 = 0;
    public static final int styleable39Index1 = 1;
    public static final int styleable39Index2 = 2;
    public static final int styleable39Index3 = 3;
    public static final int styleable39Index4 = 4;
    public static final int styleable39Index5 = 5;
    public static final int styleable39Index6 = 6;
    public static final int styleable39Index7 = 7;
    public static final int styleable39Index8 = 8;
    public static final int styleable39Index9 = 9;
    public static final int styleable39Index10 = 10;
    public static final int styleable39Index11 = 11;
    public static final int styleable39Index12 = 12;
    public static final int styleable39Index13 = 13;
    public static final int styleable39Index14 = 14;
    public static final int styleable39Index15 = 15;
    public static final int[] styleable40 = {2130969156, 2130969157};
    public static final int[] styleable41 = {};
    public static final int[] styleable42 = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    public static final int[] styleable43 = {};
    public static final int[] styleable44 = {};
    public static final int[] styleable45 = {};
    public static final int styleable45Index0 = 0;
    public static final int styleable45Index1 = 1;
    public static final int styleable45Index2 = 2;
    public static final int styleable45Index3 = 3;
    public static final int styleable45Index4 = 4;
    public static final int styleable45Index5 = 5;
    public static final int styleable45Index6 = 6;
    public static final int styleable45Index7 = 7;
    public static final int styleable45Index8 = 8;
    public static final int styleable45Index9 = 9;
    public static final int styleable45Index10 = 10;
    public static final int styleable45Index11 = 11;
    public static final int[] styleable46 = {16843126, 16843465, 2130969069};
    public static final int[] styleable47 = {2130969149};
    public static final int[] styleable48 = {2130969070, 2130969073};
    public static final int[] styleable49 = {};
    /**
     * Index 0 reads 2130968927, the only entry.
     */
    public static final int[] styleable50 = {2130968927};
    public static final int styleable50Index0 = 0;
    public static final int[] styleable51 = {2130968648};
    public static final int styleable51Index0 = 0;
    public static final int[] styleable52 = {};
    public static final int[] styleable53 = {2130969140, 2130969141};
    /**
     * 2130968850 sits at position 1 here but position 3 in styleable07, so styleable54Index1 and
     * styleable07Index3 reach the same id through different sets.
     */
    public static final int[] styleable54 = {16843039, 2130968850, 2130969032};
    public static final int styleable54Index0 = 0;
    public static final int styleable54Index1 = 1;
    public static final int styleable54Index2 = 2;
    /**
     * 16843126 is position 1 here and position 0 in styleable46, so a position taken from one set
     * cannot be reused for the other.
     */
    public static final int[] styleable55 = {16842930, 16843126, 16843131, 16843362, 2130969087};
    public static final int[] styleable56 = {};
    public static final int[] styleable57 = {16842754, 16842994, 16843087};
    /**
     * Twenty-five ids counting up by one, except for a jump from 2130969191 to 2130969193; from
     * position 22 on, an entry equals 2130969170 plus its position plus one, so a position cannot
     * be found by subtracting the first id.
     */
    public static final int[] styleable58 = {
            2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177,
            2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185,
            2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969193, 2130969194,
            2130969195
    };
    public static final int[] styleable59 = {};
    public static final int[] styleable60 = {};
    public static final int[] styleable61 = {16842804, 2130968853, 2130968854};
    /**
     * styleable61Index0 reads 16842804, which is also position 0 of styleable12.
     */
    public static final int styleable61Index0 = 0;
    public static final int styleable61Index1 = 1;
    public static final int styleable61Index2 = 2;
    public static final int[] styleable62 = {};
    public static final int[] styleable63 = {16842752, 16842970, 2130969071, 2130969072, 2130969224};
    /**
     * 2130968638 at position 1 here is position 0 of styleable15.
     */
    public static final int[] styleable64 = {16842964, 2130968638, 2130968639};
    /**
     * The first two entries also occur in styleable42 and styleable57 respectively.
     */
    public static final int[] styleable65 = {16842960, 16842994, 16842995};
}

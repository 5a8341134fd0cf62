/*
 * Holds 148 public static final int arrays and an empty constructor, all filled once by the single
 * static initializer when the class is first initialized. Every array here is written in strictly
 * ascending numeric order, so no value repeats inside one array, while the same value often recurs
 * across arrays at different positions. Any reader that addresses an entry by its position depends
 * on that order: adding, removing or reordering a value shifts the index of every later value in
 * that array only. Four arrays are empty, and two pairs hold identical contents in distinct array
 * objects.
 */
package com.velleto;

/**
 * Arrays of attribute resource IDs used when reading styled attributes.
 */

public final class Styleable {
    /**
     * Every field in this list is a blank final, so the compiler demands exactly one assignment to
     * each, which the static block supplies; final fixes only the array reference, so element
     * values stay writable and every reader shares the same array instance.
     */
    public static final int[] styleableIdsLowerA;
    public static final int[] styleableIdsLowerB;
    public static final int[] styleableIdsLowerC;
    public static final int[] styleableIdsLowerD;
    public static final int[] styleableIdsLowerE;
    public static final int[] styleableIdsLowerF;
    public static final int[] styleableIdsLowerG;
    public static final int[] styleableIdsLowerH;
    public static final int[] styleableIdsLowerI;
    public static final int[] styleableIdsLowerJ;
    public static final int[] styleableIdsLowerK;
    public static final int[] styleableIdsLowerL;
    public static final int[] styleableIdsLowerM;
    public static final int[] styleableIdsLowerN;
    public static final int[] styleableIdsLowerO;
    public static final int[] styleableIdsLowerP;
    public static final int[] styleableIdsLowerQ;
    public static final int[] styleableIdsLowerR;
    public static final int[] styleableIdsLowerS;
    public static final int[] styleableIdsLowerT;
    public static final int[] styleableIdsLowerU;
    public static final int[] styleableIdsLowerV;
    public static final int[] styleableIdsLowerW;
    public static final int[] styleableIdsLowerX;
    public static final int[] styleableIdsLowerY;
    public static final int[] styleableIdsLowerZ;
    public static final int[] styleableIdsUpperA;
    public static final int[] styleableIdsUpperB;
    public static final int[] styleableIdsUpperC;
    public static final int[] styleableIdsUpperD;
    public static final int[] styleableIdsUpperE;
    public static final int[] styleableIdsUpperF;
    public static final int[] styleableIdsUpperG;
    public static final int[] styleableIdsUpperH;
    public static final int[] styleableIdsUpperI;
    public static final int[] styleableIdsUpperJ;
    public static final int[] styleableIdsUpperK;
    public static final int[] styleableIdsUpperL;
    public static final int[] styleableIdsUpperM;
    public static final int[] styleableIdsUpperN;
    public static final int[] styleableIdsUpperO;
    public static final int[] styleableIdsUpperP;
    public static final int[] styleableIdsUpperQ;
    public static final int[] styleableIdsUpperR;
    public static final int[] styleableIdsUpperS;
    public static final int[] styleableIdsUpperT;
    public static final int[] styleableIdsUpperU;
    public static final int[] styleableIdsUpperV;
    public static final int[] styleableIdsUpperW;
    public static final int[] styleableIdsUpperX;
    public static final int[] styleableIdsUpperY;
    public static final int[] styleableIdsUpperZ;
    /**
     * The Zero-suffixed fields form a second set of 26 with the same lettering as the first 52,
     * each likewise assigned once in the static block.
     */
    public static final int[] styleableIdsLowerAZero;
    public static final int[] styleableIdsLowerBZero;
    public static final int[] styleableIdsLowerCZero;
    public static final int[] styleableIdsLowerDZero;
    public static final int[] styleableIdsLowerEZero;
    public static final int[] styleableIdsLowerFZero;
    public static final int[] styleableIdsLowerGZero;
    public static final int[] styleableIdsLowerHZero;
    public static final int[] styleableIdsLowerIZero;
    public static final int[] styleableIdsLowerJZero;
    public static final int[] styleableIdsLowerKZero;
    public static final int[] styleableIdsLowerLZero;
    public static final int[] styleableIdsLowerMZero;
    public static final int[] styleableIdsLowerNZero;
    public static final int[] styleableIdsLowerOZero;
    public static final int[] styleableIdsLowerPZero;
    public static final int[] styleableIdsLowerQZero;
    public static final int[] styleableIdsLowerRZero;
    public static final int[] styleableIdsLowerSZero;
    public static final int[] styleableIdsLowerTZero;
    public static final int[] styleableIdsLowerUZero;
    public static final int[] styleableIdsLowerVZero;
    public static final int[] styleableIdsLowerWZero;
    public static final int[] styleableIdsLowerXZero;
    public static final int[] styleableIdsLowerYZero;
    public static final int[] styleableIdsLowerZZero;
    public static final int[] styleableIdsUpperAZero;
    public static final int[] styleableIdsUpperBZero;
    public static final int[] styleableIdsUpperCZero;
    public static final int[] styleableIdsUpperDZero;
    public static final int[] styleableIdsUpperEZero;
    public static final int[] styleableIdsUpperFZero;
    public static final int[] styleableIdsUpperGZero;
    public static final int[] styleableIdsUpperHZero;
    public static final int[] styleableIdsUpperIZero;
    public static final int[] styleableIdsUpperJZero;
    public static final int[] styleableIdsUpperKZero;
    public static final int[] styleableIdsUpperLZero;
    public static final int[] styleableIdsUpperMZero;
    public static final int[] styleableIdsUpperNZero;
    public static final int[] styleableIdsUpperOZero;
    public static final int[] styleableIdsUpperPZero;
    public static final int[] styleableIdsUpperQZero;
    public static final int[] styleableIdsUpperRZero;
    public static final int[] styleableIdsUpperSZero;
    public static final int[] styleableIdsUpperTZero;
    public static final int[] styleableIdsUpperUZero;
    public static final int[] styleableIdsUpperVZero;
    public static final int[] styleableIdsUpperWZero;
    public static final int[] styleableIdsUpperXZero;
    public static final int[] styleableIdsUpperYZero;
    public static final int[] styleableIdsUpperZZero;
    /**
     * The One-suffixed set covers all 26 lowercase letters but only uppercase A through R, giving
     * 44 fields here and 148 in the class overall.
     */
    public static final int[] styleableIdsLowerAOne;
    public static final int[] styleableIdsLowerBOne;
    public static final int[] styleableIdsLowerCOne;
    public static final int[] styleableIdsLowerDOne;
    public static final int[] styleableIdsLowerEOne;
    public static final int[] styleableIdsLowerFOne;
    public static final int[] styleableIdsLowerGOne;
    public static final int[] styleableIdsLowerHOne;
    public static final int[] styleableIdsLowerIOne;
    public static final int[] styleableIdsLowerJOne;
    public static final int[] styleableIdsLowerKOne;
    public static final int[] styleableIdsLowerLOne;
    public static final int[] styleableIdsLowerMOne;
    public static final int[] styleableIdsLowerNOne;
    public static final int[] styleableIdsLowerOOne;
    public static final int[] styleableIdsLowerPOne;
    public static final int[] styleableIdsLowerQOne;
    public static final int[] styleableIdsLowerROne;
    public static final int[] styleableIdsLowerSOne;
    public static final int[] styleableIdsLowerTOne;
    public static final int[] styleableIdsLowerUOne;
    public static final int[] styleableIdsLowerVOne;
    public static final int[] styleableIdsLowerWOne;
    public static final int[] styleableIdsLowerXOne;
    public static final int[] styleableIdsLowerYOne;
    public static final int[] styleableIdsLowerZOne;
    public static final int[] styleableIdsUpperAOne;
    public static final int[] styleableIdsUpperBOne;
    public static final int[] styleableIdsUpperCOne;
    public static final int[] styleableIdsUpperDOne;
    public static final int[] styleableIdsUpperEOne;
    public static final int[] styleableIdsUpperFOne;
    public static final int[] styleableIdsUpperGOne;
    public static final int[] styleableIdsUpperHOne;
    public static final int[] styleableIdsUpperIOne;
    public static final int[] styleableIdsUpperJOne;
    public static final int[] styleableIdsUpperKOne;
    public static final int[] styleableIdsUpperLOne;
    public static final int[] styleableIdsUpperMOne;
    public static final int[] styleableIdsUpperNOne;
    public static final int[] styleableIdsUpperOOne;
    public static final int[] styleableIdsUpperPOne;
    public static final int[] styleableIdsUpperQOne;
    public static final int[] styleableIdsUpperROne;

    /**
     * Instances carry no state because every field is static; a new Styleable() first forces class
     * initialization, so the arrays are already filled when this body runs.
     */
    public Styleable() {
    }

    static {
        // Runs once, in textual order, when the class is initialized, which the first read of any
        // of these fields triggers because array fields are not compile-time constants. lowerA
        // holds 29 values: index 0 is 2130968639, index 28 is 2130969481, and indices 3 to 8 hold
        // the consecutive run 2130968810 to 2130968815.
        styleableIdsLowerA = new int[] { 2130968639, 2130968646, 2130968647, 2130968810, 2130968811, 2130968812,
                2130968813, 2130968814, 2130968815, 2130968853, 2130968869, 2130968870, 2130968894, 2130968987,
                2130968994, 2130969000, 2130969001, 2130969004, 2130969017, 2130969035, 2130969145, 2130969227,
                2130969280, 2130969288, 2130969289, 2130969375, 2130969379, 2130969469, 2130969481 };
        // A one-element array, so only index 0 is valid; its 16842931 is also index 0 of
        // lowerSZero and upperP.
        styleableIdsLowerB = new int[] { 16842931 };
        // 16843071 recurs in several longer arrays, but not at one fixed position: it is index 11
        // in upperK and index 9 in upperL.
        styleableIdsLowerC = new int[] { 16843071 };
        // Length 0: a loop over it does nothing, and any indexed access, even at 0, throws
        // ArrayIndexOutOfBoundsException. Each new int[0] here creates a distinct object, so the
        // four empty arrays are not == to one another.
        styleableIdsLowerD = new int[0];
        // Five of these six values also occur in lowerA, but at other positions: 2130968987 is
        // index 3 here and index 13 in lowerA, so an index found for one array cannot be reused
        // for the other. Only 2130968760 is absent from lowerA.
        styleableIdsLowerE = new int[] { 2130968639, 2130968646, 2130968760, 2130968987, 2130969379,
                2130969481 };
        styleableIdsLowerF = new int[] { 2130968916, 2130969023 };
        // The consecutive 2130968613 to 2130968615 fill indices 0 to 2; none appears in lowerS,
        // whose run jumps from 2130968612 to 2130968616.
        styleableIdsLowerG = new int[] { 2130968613, 2130968614, 2130968615 };
        styleableIdsLowerH = new int[] { 16842994, 2130968693, 2130968694, 2130969133,
                2130969134, 2130969223, 2130969338, 2130969340 };
        // Its six values are repeated value for value in lowerTOne, yet the two initializers
        // create separate arrays: Arrays.equals reports them equal while == does not, and writing
        // into one leaves the other unchanged.
        styleableIdsLowerI = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
        // 16843161 sits at index 1 here, index 0 of lowerK and as the sole entry of lowerUOne, so
        // its position depends on which array is read.
        styleableIdsLowerJ = new int[] { 16842960, 16843161 };
        styleableIdsLowerK = new int[] { 16843161, 16843849, 16843850, 16843851 };
        // Three smaller values occupy indices 0 to 2 and five larger ones indices 3 to 7;
        // 2130968894 at index 3 also appears in lowerA, lowerV, upperT and upperV.
        styleableIdsLowerL = new int[] { 16842964, 16843919, 16844096, 2130968894,
                2130968917, 2130969123, 2130969124, 2130969369 };
        // Two adjacent pairs, 2130969363 and 2130969364, then 2130969366 and 2130969367; the
        // 2130969365 between them occurs in upperDZero instead.
        styleableIdsLowerM = new int[] { 2130969363, 2130969364, 2130969366, 2130969367 };
        styleableIdsLowerN = new int[] { 2130969121, 2130969122 };
        styleableIdsLowerO = new int[] { 16843033, 2130969353, 2130969467, 2130969468 };
        // 16843074 at index 0 appears again at index 2 of lowerWOne; the other three values,
        // 2130969463 to 2130969465, are consecutive.
        styleableIdsLowerP = new int[] { 16843074, 2130969463, 2130969464, 2130969465 };
        styleableIdsLowerQ = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120,
                16843666, 16843667 };
        // 21 values; after 16842804 come 2130968633 to 2130968637 and then 2130968878 to
        // 2130968886 without 2130968882, which upperS holds. Its last four values also end
        // upperAOne in the same order.
        styleableIdsLowerR = new int[] { 16842804, 2130968633, 2130968634, 2130968635, 2130968636,
                2130968637, 2130968878, 2130968879, 2130968880, 2130968881, 2130968883, 2130968884, 2130968885,
                2130968886, 2130968941, 2130968963, 2130968973, 2130969057, 2130969126, 2130969419, 2130969447 };
        // The longest array here, 127 values: two smaller ones at indices 0 and 1, then a run from
        // 2130968576 to 2130968608 that leaves out 2130968589, a value upperMZero holds. So
        // 2130968576 + k sits at index k + 2 for k up to 12, while each value from 2130968590 to
        // 2130968608 sits one index lower, putting 2130968603 at index 28.
        styleableIdsLowerS = new int[] { 16842839, 16842926, 2130968576, 2130968577, 2130968578,
                2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
                2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595,
                2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603,
                2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968612, 2130968616, 2130968617,
                2130968618, 2130968619, 2130968632, 2130968669, 2130968686, 2130968687, 2130968688, 2130968689,
                2130968690, 2130968696, 2130968697, 2130968709, 2130968718, 2130968768, 2130968769, 2130968770,
                2130968771, 2130968772, 2130968773, 2130968774, 2130968781, 2130968782, 2130968789, 2130968825,
                2130968866, 2130968867, 2130968868, 2130968871, 2130968873, 2130968888, 2130968889, 2130968891,
                2130968892, 2130968893, 2130969000, 2130969015, 2130969129, 2130969130, 2130969131, 2130969132,
                2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
                2130969143, 2130969250, 2130969251, 2130969252, 2130969279, 2130969281, 2130969292, 2130969294,
                2130969295, 2130969296, 2130969320, 2130969321, 2130969322, 2130969323, 2130969350, 2130969351,
                2130969386, 2130969430, 2130969432, 2130969433, 2130969434, 2130969436, 2130969437, 2130969438,
                2130969439, 2130969442, 2130969443, 2130969483, 2130969484, 2130969485, 2130969486, 2130969515,
                2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532,
                2130969533, 2130969534 };
        styleableIdsLowerT = new int[] { 2130968640, 2130968650, 2130968652, 2130969002,
                2130969180, 2130969232, 2130969514 };
        // Nine values; 16843065 at index 0 precedes eight larger ones, among them 2130969493,
        // which lowerOOne also holds.
        styleableIdsLowerU = new int[] { 16843065, 2130968992, 2130969018, 2130969190,
                2130969331, 2130969333, 2130969493, 2130969496, 2130969498 };
        // Eleven values whose last three, 2130969243, 2130969245 and 2130969246, also appear in
        // lowerX and lowerHZero.
        styleableIdsLowerV = new int[] { 2130968648, 2130968894, 2130968929, 2130968930, 2130968931,
                2130968932, 2130968933, 2130968995, 2130969243, 2130969245, 2130969246 };
        // A single value, so only index 0 is valid.
        styleableIdsLowerW = new int[] { 2130969030 };
        // 18 values: two smaller ones and 2130968648, then 2130968659 to 2130968667 without
        // 2130968664, the sole entry of lowerJOne, and finally 2130969326 and 2130969329 at
        // indices 16 and 17.
        styleableIdsLowerX = new int[] { 16843039, 16843840, 2130968648, 2130968659, 2130968660,
                2130968661, 2130968662, 2130968663, 2130968665, 2130968666, 2130968667, 2130968979, 2130969243,
                2130969245, 2130969246, 2130969249, 2130969326, 2130969329 };
        // 2130968620 falls in the gap lowerS leaves between 2130968619 and 2130968632.
        styleableIdsLowerY = new int[] { 2130968620 };
        // 13 values: the pair 16843071 and 16843072, then 2130968700 to 2130968706 without
        // 2130968703, which upperDZero holds, then 2130968816 to 2130968822 without 2130968818 and
        // 2130968821, both of which lowerMOne includes.
        styleableIdsLowerZ = new int[] { 16843071, 16843072, 2130968700, 2130968701, 2130968702,
                2130968704, 2130968705, 2130968706, 2130968816, 2130968817, 2130968819, 2130968820, 2130968822 };
        // 42 values; the seven smaller ones fill indices 0 to 6, so the first larger value,
        // 2130968712, is at index 7.
        styleableIdsUpperA = new int[] { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
                16843237, 2130968712, 2130968713, 2130968716, 2130968717, 2130968719, 2130968720, 2130968721,
                2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968734,
                2130968735, 2130968736, 2130968738, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757,
                2130968758, 2130968759, 2130968908, 2130968993, 2130969005, 2130969009, 2130969310, 2130969326,
                2130969329, 2130969335, 2130969444, 2130969448 };
        // Shares 2130969324 and 2130969342 with upperAZero, whose first value 2130968710 is one
        // below this array's first.
        styleableIdsUpperB = new int[] { 2130968711, 2130968730, 2130968731, 2130968732,
                2130969324, 2130969341, 2130969342 };
        // 2130969020, which would fall between the first two values, is in lowerTZero instead.
        styleableIdsUpperC = new int[] { 2130969019, 2130969021, 2130969022 };
        // 21 values ending with 2130969512 at index 20; the consecutive 2130969271 to 2130969277
        // fill indices 11 to 17.
        styleableIdsUpperD = new int[] { 2130968741, 2130968742, 2130968743, 2130968744,
                2130968745, 2130968746, 2130968905, 2130969144, 2130969147, 2130969176, 2130969222, 2130969271,
                2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969287, 2130969361,
                2130969512 };
        styleableIdsUpperE = new int[] { 2130968749, 2130968752 };
        // 2130969171 in the middle is also the whole of lowerDOne.
        styleableIdsUpperF = new int[] { 2130968750, 2130969171, 2130969325 };
        // 20 values; the run 2130968919 to 2130968925 sits at indices 3 to 9, and 2130969469 at
        // index 16 also occurs in lowerA and upperEOne.
        styleableIdsUpperG = new int[] { 2130968764, 2130968765, 2130968823, 2130968919,
                2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968928, 2130968975,
                2130969183, 2130969315, 2130969317, 2130969370, 2130969469, 2130969471, 2130969472, 2130969482 };
        styleableIdsUpperH = new int[] { 2130969065, 2130969066 };
        // Only index 2 holds a larger value; 16843551 at index 1 also opens lowerIZero, lowerJZero
        // and lowerOZero.
        styleableIdsUpperI = new int[] { 16843173, 16843551, 2130968621 };
        // 2130968698 at index 2 is also index 0 of upperEZero and upperFZero.
        styleableIdsUpperJ = new int[] { 16843015, 2130968691, 2130968698, 2130968699 };
        // 109 values. Its prefix through 16843072 at index 12 matches upperN's, but upperN then
        // inserts 16843189 and 16843190, so 16843551 is index 13 here and index 15 there. Only
        // upperN has 2130968865 and only this array ends with 2130969517. The run from 2130969067
        // to 2130969117 omits 2130969109, which upperP holds.
        styleableIdsUpperK = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997,
                16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552,
                16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
                16843770, 16843840, 2130968624, 2130968654, 2130968655, 2130968656, 2130968708, 2130968806,
                2130968877, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949,
                2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968957, 2130968958,
                2130968959, 2130968960, 2130968961, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071,
                2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079,
                2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087,
                2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095,
                2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103,
                2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969110, 2130969111, 2130969112,
                2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969216, 2130969217, 2130969258,
                2130969266, 2130969502, 2130969504, 2130969517 };
        // 90 values; it shares upperK's runs from 2130968943 to 2130968961 and 2130969067 to
        // 2130969117, with the same gaps at 2130968956 and 2130969109, but starts with a different
        // set of smaller values and ends with 2130969120 at index 89.
        styleableIdsUpperL = new int[] { 16842948, 16842965, 16842966, 16842967, 16842968,
                16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840,
                2130968654, 2130968655, 2130968656, 2130968708, 2130968803, 2130968806, 2130968943, 2130968944,
                2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952,
                2130968953, 2130968954, 2130968955, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961,
                2130969059, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073,
                2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081,
                2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089,
                2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097,
                2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
                2130969106, 2130969107, 2130969108, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114,
                2130969115, 2130969116, 2130969117, 2130969120 };
        styleableIdsUpperM = new int[] { 2130968808, 2130969270 };
        // Because of the two extra smaller values, each value shared with upperK from 16843551 on
        // sits two places later here, and from 2130968877 on three places later once 2130968865 is
        // added: 2130968877 is index 33 in upperK and index 36 here.
        styleableIdsUpperN = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997,
                16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190,
                16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843701, 16843702, 16843770, 16843840, 2130968624, 2130968654, 2130968655, 2130968656, 2130968708,
                2130968806, 2130968865, 2130968877, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947,
                2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955,
                2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130969067, 2130969068, 2130969069,
                2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077,
                2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085,
                2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093,
                2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101,
                2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969110,
                2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969216,
                2130969217, 2130969258, 2130969266, 2130969502, 2130969504 };
        styleableIdsUpperO = new int[] { 2130969053, 2130969368 };
        // 2130969109, skipped by the long runs in upperK, upperL, upperN and lowerQZero, is index
        // 4 here.
        styleableIdsUpperP = new int[] { 16842931, 2130969062, 2130969063, 2130969064,
                2130969109, 2130969118, 2130969119 };
        // 2130968853, between 2130968852 and 2130968854, is absent here and present in lowerA.
        styleableIdsUpperQ = new int[] { 2130968631, 2130968847, 2130968848, 2130968849,
                2130968850, 2130968851, 2130968852, 2130968854, 2130968855 };
        styleableIdsUpperR = new int[] { 2130968981 };
        // 2130968882 at index 4 is the value lowerR's run leaves out.
        styleableIdsUpperS = new int[] { 2130968629, 2130968630, 2130968653, 2130968767,
                2130968882, 2130968978, 2130969349, 2130969451 };
        styleableIdsUpperT = new int[] { 2130968763, 2130968894, 2130968926, 2130968993,
                2130969335, 2130969339 };
        styleableIdsUpperU = new int[] { 2130968657, 2130968658 };
        // 17 values; 16842766 at index 0 is the only smaller one, and the pair 2130969326 and
        // 2130969329 sits at indices 13 and 14.
        styleableIdsUpperV = new int[] { 16842766, 2130968648, 2130968649, 2130968668,
                2130968894, 2130968908, 2130968934, 2130968935, 2130968993, 2130969003, 2130969182, 2130969286,
                2130969310, 2130969326, 2130969329, 2130969335, 2130969510 };
        // Holds only 2130968657, upperU's first value, so index 0 reads the same value in both
        // arrays but index 1 exists only in upperU.
        styleableIdsUpperW = new int[] { 2130968657 };
        styleableIdsUpperX = new int[] { 2130969044, 2130969127 };
        // Seven consecutive values, so index i holds 2130968965 + i; index 6 holds 2130968971.
        styleableIdsUpperY = new int[] { 2130968965, 2130968966, 2130968967, 2130968968, 2130968969,
                2130968970, 2130968971 };
        // Five smaller values at indices 0 to 4, then 2130968962, the run 2130968972 to 2130968974
        // at indices 6 to 8, and 2130969509 last.
        styleableIdsUpperZ = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144,
                2130968962, 2130968972, 2130968973, 2130968974, 2130969509 };
        styleableIdsLowerAZero = new int[] { 16843017, 16843264, 2130968976 };
        styleableIdsLowerBZero = new int[] { 16842755, 16842960, 16842961 };
        // lowerBZero with 16842960 removed, so 16842961 is index 2 in lowerBZero but index 1 here.
        styleableIdsLowerCZero = new int[] { 16842755, 16842961 };
        styleableIdsLowerDZero = new int[] { 2130968980, 2130969260 };
        // Twelve values, none of them larger; 16844048 to 16844051 fill indices 8 to 11.
        styleableIdsLowerEZero = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171,
                16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        // 16843173 at index 0 is also index 0 of upperI.
        styleableIdsLowerFZero = new int[] { 16843173, 16844052 };
        styleableIdsLowerGZero = new int[] { 2130968623, 2130968685, 2130968824, 2130968844, 2130969241,
                2130969311, 2130969312, 2130969313, 2130969519 };
        // The same four values end lowerX at indices 12 to 15, so index i here matches index i +
        // 12 there.
        styleableIdsLowerHZero = new int[] { 2130969243, 2130969245, 2130969246, 2130969249 };
        // 18 values opening with the full run 16843551 to 16843560 at indices 0 to 9; lowerJZero
        // and lowerOZero drop 16843552 and 16843553 from that run.
        styleableIdsLowerIZero = new int[] { 16843551, 16843552, 16843553, 16843554, 16843555,
                16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968846, 2130968977,
                2130969216, 2130969218, 2130969502, 2130969504 };
        // 20 values whose first 16 match lowerOZero entry for entry; from index 16 this array
        // holds 2130969521 to 2130969524 and lowerOZero 2130969520 to 2130969523, so 2130969521 is
        // index 16 here and index 17 there.
        styleableIdsLowerJZero = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557,
                16843558, 16843559, 16843560, 16843770, 16843840, 2130968846, 2130968977, 2130969216, 2130969218,
                2130969502, 2130969504, 2130969521, 2130969522, 2130969523, 2130969524 };
        // This and the next two are empty like lowerD: no valid index, and each is a separate
        // object.
        styleableIdsLowerKZero = new int[0];
        styleableIdsLowerLZero = new int[0];
        styleableIdsLowerMZero = new int[0];
        // Twelve values, with the run 2130969261 to 2130969264 at indices 6 to 9.
        styleableIdsLowerNZero = new int[] { 2130968846, 2130968877, 2130968977, 2130969051,
                2130969218, 2130969258, 2130969261, 2130969262, 2130969263, 2130969264, 2130969343, 2130969502 };
        styleableIdsLowerOZero = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557,
                16843558, 16843559, 16843560, 16843770, 16843840, 2130968846, 2130968977, 2130969216, 2130969218,
                2130969502, 2130969504, 2130969520, 2130969521, 2130969522, 2130969523 };
        // Ten values ending with the consecutive 2130969506 to 2130969508 at indices 7 to 9.
        styleableIdsLowerPZero = new int[] { 2130968977, 2130969218, 2130969219, 2130969220,
                2130969234, 2130969236, 2130969237, 2130969506, 2130969507, 2130969508 };
        // The run from 2130969067 to 2130969117 leaves out both 2130969098, held by lowerCOne, and
        // 2130969109, held by upperP, so positions in this run do not line up with the same values
        // in upperK or upperL.
        styleableIdsLowerQZero = new int[] { 16842948, 16842996, 16842997, 16842999, 16843000,
                16843001, 16843002, 16843701, 16843702, 2130968654, 2130968655, 2130968656, 2130968708, 2130968806,
                2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074,
                2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082,
                2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090,
                2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969099,
                2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107,
                2130969108, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116,
                2130969117, 2130969181, 2130969185, 2130969189, 2130969193 };
        styleableIdsLowerRZero = new int[] { 16842927, 16842948, 16843046, 16843047,
                16843048, 2130968870, 2130968872, 2130969186, 2130969334 };
        // 16842931 at index 0 is lowerB's only value.
        styleableIdsLowerSZero = new int[] { 16842931, 16842996, 16842997, 16843137 };
        styleableIdsLowerTZero = new int[] { 2130969016, 2130969020 };
        styleableIdsLowerUZero = new int[] { 16843436, 16843437 };
        styleableIdsLowerVZero = new int[] { 2130968739, 2130969013, 2130969014 };
        // Four consecutive values, so index i holds 2130968641 + i.
        styleableIdsLowerWZero = new int[] { 2130968641, 2130968642, 2130968643, 2130968644 };
        styleableIdsLowerXZero = new int[] { 2130969148, 2130969149, 2130969150, 2130969151, 2130969152 };
        styleableIdsLowerYZero = new int[] { 16843296 };
        // 21 values; 2130968832 at index 8 is the value lowerLOne's run omits, and the pair
        // 2130969371 and 2130969372 at indices 19 and 20 also ends upperDZero and lowerMOne.
        styleableIdsLowerZZero = new int[] { 16842964, 16843191, 16843192, 16843193, 16843194,
                16843237, 2130968648, 2130968649, 2130968832, 2130968894, 2130969004, 2130969006, 2130969007,
                2130969008, 2130969010, 2130969011, 2130969310, 2130969326, 2130969329, 2130969371, 2130969372 };
        styleableIdsUpperAZero = new int[] { 2130968710, 2130969324, 2130969342 };
        styleableIdsUpperBZero = new int[] { 16843277, 2130968856, 2130968857, 2130968858,
                2130968859, 2130969231, 2130969293, 2130969535, 2130969536, 2130969537 };
        // 16843191 to 16843194 at indices 0 to 3 also appear in lowerZZero at indices 1 to 4.
        styleableIdsUpperCZero = new int[] { 16843191, 16843192, 16843193, 16843194,
                2130969028, 2130969037, 2130969038, 2130969045, 2130969046, 2130969050 };
        // 2130968703 at index 1 is the value missing from lowerZ's run.
        styleableIdsUpperDZero = new int[] { 16843237, 2130968703, 2130968712, 2130968714,
                2130968715, 2130968716, 2130969310, 2130969326, 2130969329, 2130969365, 2130969371, 2130969372 };
        // upperEZero and upperFZero hold the same two values in separate array objects; 2130969511
        // is also lowerXOne's only value.
        styleableIdsUpperEZero = new int[] { 2130968698, 2130969511 };
        styleableIdsUpperFZero = new int[] { 2130968698, 2130969511 };
        // Just the pair 2130969326 and 2130969329, which several other arrays carry at differing
        // indices, such as 16 and 17 in lowerX.
        styleableIdsUpperGZero = new int[] { 2130969326, 2130969329 };
        styleableIdsUpperHZero = new int[] { 16843958, 16844159, 2130969126 };
        // Differs from upperHZero only at index 0; indices 1 and 2 hold 16844159 and 2130969126 in
        // both.
        styleableIdsUpperIZero = new int[] { 16842804, 16844159, 2130969126 };
        styleableIdsUpperJZero = new int[] { 2130968751, 2130969052 };
        styleableIdsUpperKZero = new int[] { 2130969226, 2130969376, 2130969470 };
        // Six smaller values only; 16843230 to 16843232 fill indices 3 to 5.
        styleableIdsUpperLZero = new int[] { 16842766, 16842960, 16843156, 16843230,
                16843231, 16843232 };
        // 23 values; it shares 16843230 and 16843231 with upperLZero but skips 16843232 and
        // continues with 16843233 to 16843237, and 2130968589 at index 13 is the value lowerS's
        // run leaves out.
        styleableIdsUpperMZero = new int[] { 16842754, 16842766, 16842960, 16843014,
                16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375,
                2130968589, 2130968609, 2130968611, 2130968622, 2130968809, 2130969010, 2130969011, 2130969233,
                2130969332, 2130969488 };
        styleableIdsUpperNZero = new int[] { 16842926, 16843052, 16843053, 16843054,
                16843055, 16843056, 16843057, 2130969285, 2130969373 };
        styleableIdsUpperOZero = new int[] { 2130969194 };
        // upperOZero's single value 2130969194 sits just below this run, which climbs by one from
        // 2130969195 at index 0 to 2130969200 at index 5.
        styleableIdsUpperPZero = new int[] { 2130969195, 2130969196, 2130969197, 2130969198,
                2130969199, 2130969200 };
        styleableIdsUpperQZero = new int[] { 2130968624, 2130968877, 2130969215, 2130969217,
                2130969258, 2130969502 };
        styleableIdsUpperRZero = new int[] { 2130969235, 2130969238 };
        styleableIdsUpperSZero = new int[] { 2130968627, 2130968845, 2130969059, 2130969201, 2130969216,
                2130969336 };
        styleableIdsUpperTZero = new int[] { 2130968860, 2130969060 };
        styleableIdsUpperUZero = new int[] { 2130969416, 2130969417, 2130969418 };
        // Eleven values; the consecutive 2130969048 to 2130969050 fill indices 6 to 8.
        styleableIdsUpperVZero = new int[] { 2130968648, 2130968894, 2130969027, 2130969032,
                2130969033, 2130969036, 2130969048, 2130969049, 2130969050, 2130969056, 2130969187 };
        styleableIdsUpperWZero = new int[] { 2130968986, 2130969188 };
        // 23 values; the run 2130969037 to 2130969043 sits at indices 11 to 17, and 2130969326 and
        // 2130969329 end the array at indices 21 and 22.
        styleableIdsUpperXZero = new int[] { 16842964, 16842973, 16843039, 2130968894, 2130968986,
                2130969027, 2130969029, 2130969031, 2130969032, 2130969033, 2130969034, 2130969037, 2130969038,
                2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969047, 2130969050, 2130969187,
                2130969326, 2130969329 };
        styleableIdsUpperYZero = new int[] { 2130968748, 2130969415 };
        // Twelve values ending with the run 2130969489 to 2130969491 at indices 9 to 11.
        styleableIdsUpperZZero = new int[] { 2130968874, 2130968875, 2130968876, 2130969125,
                2130969177, 2130969184, 2130969221, 2130969230, 2130969239, 2130969489, 2130969490, 2130969491 };
        styleableIdsLowerAOne = new int[] { 16843126, 16843465, 2130969240 };
        styleableIdsLowerBOne = new int[] { 2130969362 };
        // 2130969098 at index 2 is the value lowerQZero's run omits.
        styleableIdsLowerCOne = new int[] { 16842972, 16843551, 2130969098, 2130969216, 2130969517 };
        styleableIdsLowerDOne = new int[] { 2130969171 };
        styleableIdsLowerEOne = new int[] { 2130969191, 2130969513 };
        styleableIdsLowerFOne = new int[] { 2130969242, 2130969248 };
        // Twelve values; the run 2130968936 to 2130968940 fills indices 3 to 7.
        styleableIdsLowerGOne = new int[] { 16842948, 16842987, 16842993, 2130968936,
                2130968937, 2130968938, 2130968939, 2130968940, 2130969061, 2130969309, 2130969348, 2130969354 };
        // Seven consecutive values, so index i holds 2130969297 + i, reaching 2130969303 at i = 6.
        styleableIdsLowerHOne = new int[] { 2130969297, 2130969298, 2130969299, 2130969300,
                2130969301, 2130969302, 2130969303 };
        styleableIdsLowerIOne = new int[] { 2130969024 };
        // 2130968664 is the single value lowerX's run from 2130968659 to 2130968667 skips.
        styleableIdsLowerJOne = new int[] { 2130968664 };
        // 17 values; four smaller ones, then thirteen larger ones starting with 2130968753 at
        // index 4.
        styleableIdsLowerKOne = new int[] { 16842970, 16843039, 16843296, 16843364, 2130968753,
                2130968802, 2130968861, 2130968982, 2130969012, 2130969058, 2130969290, 2130969291, 2130969318,
                2130969319, 2130969374, 2130969383, 2130969518 };
        // Ten values from 2130968827 to 2130968837 without 2130968832, so values up to 2130968831
        // sit at value minus 2130968827 and later ones one index lower; 2130968837 is index 9.
        styleableIdsLowerLOne = new int[] { 2130968827, 2130968828, 2130968829, 2130968830,
                2130968831, 2130968833, 2130968834, 2130968835, 2130968836, 2130968837 };
        // Its first seven values run without a gap from 2130968816 to 2130968822, including the
        // 2130968818 and 2130968821 that lowerZ skips.
        styleableIdsLowerMOne = new int[] { 2130968816, 2130968817, 2130968818, 2130968819,
                2130968820, 2130968821, 2130968822, 2130969326, 2130969329, 2130969371, 2130969372 };
        styleableIdsLowerNOne = new int[] { 2130968695, 2130968785, 2130969314 };
        // 22 values; five smaller ones at indices 0 to 4, then among the larger ones the runs
        // 2130969452 to 2130969456 at indices 9 to 13 and 2130969460 to 2130969462 at indices 14
        // to 16.
        styleableIdsLowerOOne = new int[] { 16842766, 16842788, 16843078, 16843486,
                16843487, 2130968984, 2130968985, 2130969054, 2130969055, 2130969452, 2130969453, 2130969454,
                2130969455, 2130969456, 2130969460, 2130969461, 2130969462, 2130969466, 2130969493, 2130969494,
                2130969495, 2130969497 };
        styleableIdsLowerPOne = new int[] { 2130969345, 2130969346, 2130969347 };
        styleableIdsLowerQOne = new int[] { 16843039, 2130968610, 2130968625, 2130968645,
                2130968648, 2130968649, 2130968894, 2130969178 };
        styleableIdsLowerROne = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969280 };
        styleableIdsLowerSOne = new int[] { 16842960, 2130968807 };
        styleableIdsLowerTOne = new int[] { 16843036, 16843156, 16843157, 16843158,
                16843532, 16843533 };
        styleableIdsLowerUOne = new int[] { 16843161 };
        styleableIdsLowerVOne = new int[] { 2130968862 };
        // 14 values; 16843074 at index 2 is lowerP's index 0, and 2130969384, 2130969385 and
        // 2130969387 sit at indices 5 to 7 without 2130969386, which lowerS includes.
        styleableIdsLowerWOne = new int[] { 16843044, 16843045, 16843074, 2130969337,
                2130969352, 2130969384, 2130969385, 2130969387, 2130969457, 2130969458, 2130969459, 2130969492,
                2130969499, 2130969500 };
        styleableIdsLowerXOne = new int[] { 2130969511 };
        styleableIdsLowerYOne = new int[] { 16842754, 16842994, 16843087 };
        // 26 values covering 2130969388 to 2130969414 except 2130969411, so index i holds
        // 2130969388 + i for i up to 22 and 2130969389 + i after that; index 25 holds 2130969414.
        styleableIdsLowerZOne = new int[] { 2130969388, 2130969389, 2130969390, 2130969391,
                2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399,
                2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407,
                2130969408, 2130969409, 2130969410, 2130969412, 2130969413, 2130969414 };
        // Twelve smaller values fill indices 0 to 11, so its larger values start at index 12.
        styleableIdsUpperAOne = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906,
                16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968963, 2130968973,
                2130969419, 2130969447 };
        styleableIdsUpperBOne = new int[] { 2130969445 };
        // 65 values, many in short consecutive runs, such as 2130968674 to 2130968684 at indices 5
        // to 15.
        styleableIdsUpperCOne = new int[] { 16842766, 16842906, 16843039, 16843071, 16843088,
                2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681,
                2130968682, 2130968683, 2130968684, 2130968838, 2130968839, 2130968840, 2130968841, 2130968842,
                2130968843, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968909,
                2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968918, 2130968988,
                2130968989, 2130968990, 2130968991, 2130968996, 2130968997, 2130968998, 2130968999, 2130969253,
                2130969254, 2130969255, 2130969256, 2130969257, 2130969267, 2130969268, 2130969269, 2130969282,
                2130969283, 2130969284, 2130969326, 2130969329, 2130969356, 2130969357, 2130969358, 2130969359,
                2130969360, 2130969380, 2130969381, 2130969382 };
        styleableIdsUpperDOne = new int[] { 16842804, 2130968906, 2130968907 };
        // 30 values; the run 2130968810 to 2130968815 at indices 5 to 10 matches lowerA's indices
        // 3 to 8, and 2130969473 to 2130969480 fill indices 22 to 29.
        styleableIdsUpperEOne = new int[] { 16842927, 16843072, 2130968692, 2130968761,
                2130968762, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130969145,
                2130969146, 2130969179, 2130969187, 2130969224, 2130969225, 2130969280, 2130969375, 2130969377,
                2130969378, 2130969469, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478,
                2130969479, 2130969480 };
        // Six smaller values, then 2130968648 as the only larger one at index 6.
        styleableIdsUpperFOne = new int[] { 16842804, 16842965, 16842998, 16843071, 16843072, 16843087,
                2130968648 };
        // Eleven values, each also in lowerIZero, which additionally starts with 16843551.
        styleableIdsUpperGOne = new int[] { 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843770, 16843840 };
        styleableIdsUpperHOne = new int[] { 16842960, 2130968638, 2130968804, 2130968805,
                2130968890, 2130969060, 2130969213, 2130969258, 2130969355, 2130969501, 2130969503 };
        // 2130968807 at index 0 is also index 1 of lowerSOne; the remaining values run 2130969305
        // to 2130969308.
        styleableIdsUpperIOne = new int[] { 2130968807, 2130969305, 2130969306,
                2130969307, 2130969308 };
        styleableIdsUpperJOne = new int[] { 2130968983 };
        styleableIdsUpperKOne = new int[] { 2130968897, 2130969516 };
        styleableIdsUpperLOne = new int[] { 16842752, 16842970, 2130969244, 2130969247, 2130969449 };
        styleableIdsUpperMOne = new int[] { 16842964, 2130968648, 2130968649 };
        styleableIdsUpperNOne = new int[] { 16842948 };
        styleableIdsUpperOOne = new int[] { 16842960, 16842994, 16842995 };
        // upperPOne, upperQOne and upperROne split the twelve consecutive values 2130968790 to
        // 2130968801 among them with no overlap and no gap: six here, four in upperQOne and two in
        // upperROne.
        styleableIdsUpperPOne = new int[] { 2130968790, 2130968792, 2130968793, 2130968797,
                2130968798, 2130968800 };
        // Holds exactly the values from that span that neither upperPOne nor upperROne contains.
        styleableIdsUpperQOne = new int[] { 2130968791, 2130968795, 2130968796, 2130968801 };
        // The last assignment in the block; once it runs, every field declared above refers to its
        // array.
        styleableIdsUpperROne = new int[] { 2130968794, 2130968799 };
    }
}

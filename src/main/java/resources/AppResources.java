/*
 * Groups integer resource identifiers by kind into nested holder classes, and in every holder
 * except Styleable each constant's name carries its own value. Styleable adds int arrays of
 * attribute identifiers plus position constants into those arrays, so a reader picks a value by
 * indexing an array with an index constant. None of these classes has methods, and code outside
 * AppResources cannot instantiate them, so everything is read through static fields. Because each
 * int field is a compile-time constant, its literal is copied into readers, and they must be
 * recompiled if a value changes.
 */
package resources;

/**
 * Class containing constants pointing to various application resources
 * packaged as part of the application.
 */
public final class AppResources {
    /**
     * The private constructor stops code outside this file from creating instances, so the class
     * acts only as a namespace for its nested holders.
     */
    private AppResources() {}

    /**
     * Each value equals the number in its field name, so a value found in a Styleable array, such
     * as 2130968617, maps straight to attrId2130968617.
     */
    public static final class Attr {
        public static final int attrId2130968617 = 2130968617;
        public static final int attrId2130968676 = 2130968676;
        public static final int attrId2130968711 = 2130968711;
        public static final int attrId2130968713 = 2130968713;
        public static final int attrId2130968714 = 2130968714;
        public static final int attrId2130968716 = 2130968716;
        public static final int attrId2130968717 = 2130968717;
        public static final int attrId2130968718 = 2130968718;
        public static final int attrId2130968719 = 2130968719;
        public static final int attrId2130968721 = 2130968721;
        public static final int attrId2130968722 = 2130968722;
        public static final int attrId2130968723 = 2130968723;
        public static final int attrId2130968741 = 2130968741;
        public static final int attrId2130968746 = 2130968746;
        public static final int attrId2130968747 = 2130968747;
        public static final int attrId2130968748 = 2130968748;
        public static final int attrId2130968749 = 2130968749;
        public static final int attrId2130968750 = 2130968750;
        public static final int attrId2130968751 = 2130968751;
        public static final int attrId2130968844 = 2130968844;
        public static final int attrId2130968896 = 2130968896;

        private Attr() {}
    }

    /**
     * Four identifiers declared in ascending order; unlike the Attr values, none of them appears
     * in any Styleable array.
     */
    public static final class Bool {
        public static final int boolId2131099800 = 2131099800;
        public static final int boolId2131099801 = 2131099801;
        public static final int boolId2131099813 = 2131099813;
        public static final int boolId2131099815 = 2131099815;

        private Bool() {}
    }

    /**
     * Two runs of consecutive values, 2131165267 through 2131165273 and 2131165296 through
     * 2131165310, with nothing declared in the gap between them.
     */
    public static final class Dimen {
        public static final int dimenId2131165267 = 2131165267;
        public static final int dimenId2131165268 = 2131165268;
        public static final int dimenId2131165269 = 2131165269;
        public static final int dimenId2131165270 = 2131165270;
        public static final int dimenId2131165271 = 2131165271;
        public static final int dimenId2131165272 = 2131165272;
        public static final int dimenId2131165273 = 2131165273;
        public static final int dimenId2131165296 = 2131165296;
        public static final int dimenId2131165297 = 2131165297;
        public static final int dimenId2131165298 = 2131165298;
        public static final int dimenId2131165299 = 2131165299;
        public static final int dimenId2131165300 = 2131165300;
        public static final int dimenId2131165301 = 2131165301;
        public static final int dimenId2131165302 = 2131165302;
        public static final int dimenId2131165303 = 2131165303;
        public static final int dimenId2131165304 = 2131165304;
        public static final int dimenId2131165305 = 2131165305;
        public static final int dimenId2131165306 = 2131165306;
        public static final int dimenId2131165307 = 2131165307;
        public static final int dimenId2131165308 = 2131165308;
        public static final int dimenId2131165309 = 2131165309;
        public static final int dimenId2131165310 = 2131165310;

        private Dimen() {}
    }

    /**
     * Values run from 2131231465 to 2131231477 with 2131231473 absent, so stepping through the
     * range by adding one reaches a value that has no constant.
     */
    public static final class Drawable {
        public static final int drawableId2131231465 = 2131231465;
        public static final int drawableId2131231466 = 2131231466;
        public static final int drawableId2131231467 = 2131231467;
        public static final int drawableId2131231468 = 2131231468;
        public static final int drawableId2131231469 = 2131231469;
        public static final int drawableId2131231470 = 2131231470;
        public static final int drawableId2131231471 = 2131231471;
        public static final int drawableId2131231472 = 2131231472;
        public static final int drawableId2131231474 = 2131231474;
        public static final int drawableId2131231475 = 2131231475;
        public static final int drawableId2131231476 = 2131231476;
        public static final int drawableId2131231477 = 2131231477;

        private Drawable() {}
    }

    /**
     * Declaration order is not value order: the nine idA to idI constants, all 2131297098 or
     * above, come before the idLower ones, which start at 2131296303, so field order cannot be
     * used to find the smallest or largest value.
     */
    public static final class Id {
        public static final int idA2131297098 = 2131297098;
        public static final int idB2131297128 = 2131297128;
        public static final int idC2131297129 = 2131297129;
        public static final int idD2131297130 = 2131297130;
        public static final int idE2131297132 = 2131297132;
        public static final int idF2131297133 = 2131297133;
        public static final int idG2131297136 = 2131297136;
        public static final int idH2131297137 = 2131297137;
        public static final int idI2131297143 = 2131297143;
        public static final int idLower2131296303 = 2131296303;
        public static final int idLower2131296305 = 2131296305;
        public static final int idLower2131296306 = 2131296306;
        public static final int idLower2131296313 = 2131296313;
        public static final int idLower2131296314 = 2131296314;
        public static final int idLower2131296348 = 2131296348;
        public static final int idLower2131296350 = 2131296350;
        public static final int idLower2131296352 = 2131296352;
        public static final int idLower2131296399 = 2131296399;
        public static final int idLower2131296424 = 2131296424;
        public static final int idLower2131296494 = 2131296494;
        public static final int idLower2131296538 = 2131296538;
        public static final int idLower2131296539 = 2131296539;
        public static final int idLower2131296543 = 2131296543;
        public static final int idLower2131296546 = 2131296546;
        public static final int idLower2131296692 = 2131296692;
        public static final int idLower2131296693 = 2131296693;
        public static final int idLower2131296694 = 2131296694;
        public static final int idLower2131296848 = 2131296848;
        public static final int idLower2131296849 = 2131296849;
        public static final int idLower2131296850 = 2131296850;
        public static final int idLower2131296851 = 2131296851;
        public static final int idLower2131296852 = 2131296852;
        public static final int idLower2131296899 = 2131296899;
        public static final int idLower2131296900 = 2131296900;
        public static final int idLower2131296901 = 2131296901;

        private Id() {}
    }

    /**
     * The nested name Integer hides java.lang.Integer for code written inside AppResources, which
     * must use the full package name to reach the library class.
     */
    public static final class Integer {
        public static final int integerId2131361796 = 2131361796;

        private Integer() {}
    }

    public static final class Layout {
        public static final int layoutId2131493172 = 2131493172;
        public static final int layoutId2131493173 = 2131493173;
        public static final int layoutId2131493180 = 2131493180;
        public static final int layoutId2131493181 = 2131493181;
        public static final int layoutId2131493185 = 2131493185;
        public static final int layoutId2131493186 = 2131493186;

        private Layout() {}
    }

    public static final class Mipmap {
        public static final int mipmapId2131690248 = 2131690248;

        private Mipmap() {}
    }

    /**
     * Like Integer, this nested name hides java.lang.String inside AppResources, so an unqualified
     * String anywhere in this file means this holder class, not text.
     */
    public static final class String {
        public static final int stringId2131755251 = 2131755251;
        public static final int stringId2131755252 = 2131755252;
        public static final int stringId2131755254 = 2131755254;
        public static final int stringId2131755257 = 2131755257;
        public static final int stringId2131755259 = 2131755259;
        public static final int stringId2131755371 = 2131755371;
        public static final int stringId2131755372 = 2131755372;
        public static final int stringId2131755373 = 2131755373;

        private String() {}
    }

    /**
     * A value is fetched as array[index]; for example gridAttrs[indexX] is gridAttrs[11], the
     * twelfth and last element. Each array lists its values in ascending order, so inserting an
     * element shifts every later position, and an index constant used with that array past the
     * insertion point would then select a different value.
     */
    public static final class Styleable {
        /**
         * First group of positions, 0 through 9 across indexB to indexK; its highest value stays
         * in bounds only for arrays of at least ten entries, which here means layoutAttrs or
         * gridAttrs.
         */
        public static final int indexB = 0;
        public static final int indexC = 1;
        public static final int indexD = 2;
        public static final int indexE = 3;
        public static final int indexF = 4;
        public static final int indexG = 5;
        public static final int indexH = 6;
        public static final int indexI = 7;
        public static final int indexJ = 8;
        public static final int indexK = 9;
        /**
         * Positions restart at 0 for a new group, with indexM to indexX covering 0 through 11;
         * indexX = 11 is in bounds only for gridAttrs, the one array of twelve entries, and throws
         * ArrayIndexOutOfBoundsException on any other array.
         */
        public static final int indexM = 0;
        public static final int indexN = 1;
        public static final int indexO = 2;
        public static final int indexP = 3;
        public static final int indexQ = 4;
        public static final int indexR = 5;
        public static final int indexS = 6;
        public static final int indexT = 7;
        public static final int indexU = 8;
        public static final int indexV = 9;
        public static final int indexW = 10;
        public static final int indexX = 11;
        /**
         * A two-slot group, 0 and 1, in bounds for every array here, since the shortest arrays,
         * tabAttrs and listAttrs, hold two entries.
         */
        public static final int indexZ = 0;
        public static final int indexA0 = 1;
        /**
         * Positions 0 through 4 across indexLowerB to indexLowerF; five is exactly the length of
         * viewAttrs, so when used with that array indexLowerF selects its last value, 2130968742.
         */
        public static final int indexLowerB = 0;
        public static final int indexLowerC = 1;
        public static final int indexLowerD = 2;
        public static final int indexLowerE = 3;
        public static final int indexLowerF = 4;
        /**
         * Another 0-and-1 pair; some letters, such as lowercase g, j and r, have no constant, so
         * the letter sequence says nothing about position.
         */
        public static final int indexLowerH = 0;
        public static final int indexLowerI = 1;
        /**
         * Seven positions, 0 to 6; the highest, indexLowerQ, exactly fits textAttrs, where it
         * would select 2130968751.
         */
        public static final int indexLowerK = 0;
        public static final int indexLowerL = 1;
        public static final int indexLowerM = 2;
        public static final int indexLowerN = 3;
        public static final int indexLowerO = 4;
        public static final int indexLowerP = 5;
        public static final int indexLowerQ = 6;
        /**
         * Eight positions, 0 to 7; indexLowerZ = 7 needs an array of at least eight entries, such
         * as fontAttrs, whose eighth value is 2130968720.
         */
        public static final int indexLowerS = 0;
        public static final int indexLowerT = 1;
        public static final int indexLowerU = 2;
        public static final int indexLowerV = 3;
        public static final int indexLowerW = 4;
        public static final int indexLowerX = 5;
        public static final int indexLowerY = 6;
        public static final int indexLowerZ = 7;
        /**
         * final fixes only the array reference: the elements stay writable, and every reader
         * shares this single instance. The fourth entry, 2130968617, matches
         * Attr.attrId2130968617, while 2130968742 has no Attr constant.
         */
        public static final int[] viewAttrs = {16843173, 16843551, 16844359, 2130968617, 2130968742};
        /**
         * Both entries, 2130968741 and 2130968844, have matching Attr constants.
         */
        public static final int[] tabAttrs = {2130968741, 2130968844};
        /**
         * After the first value come 2130968746 through 2130968751, one for each consecutive Attr
         * constant carrying the same number.
         */
        public static final int[] textAttrs = {16842931, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750,
                2130968751};
        /**
         * Eight consecutive values from 2130968713 to 2130968720; Attr declares constants for six
         * of them but not for 2130968715 or 2130968720, so this array cannot be rebuilt from Attr
         * alone.
         */
        public static final int[] fontAttrs = {2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718,
                2130968719, 2130968720};
        /**
         * The first five values are below every Attr constant and have no Attr counterpart; the
         * last five, 2130968711, 2130968721, 2130968722, 2130968723 and 2130968896, all appear in
         * Attr.
         */
        public static final int[] layoutAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968711,
                2130968721, 2130968722, 2130968723, 2130968896};
        /**
         * Twelve entries, the same count as the indexM to indexX positions; none of these values
         * is declared in Attr.
         */
        public static final int[] gridAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Starts with 16843173, the same value that opens viewAttrs, so both arrays yield that
         * value at position 0.
         */
        public static final int[] listAttrs = {16843173, 16844052};

        /**
         * Private like every holder constructor here, so Styleable is reached only through its
         * static fields.
         */
        private Styleable() {}
    }
}

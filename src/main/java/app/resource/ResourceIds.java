/*
 * Holds integer id constants, one nested holder class per resource type, plus StyleableIds, which
 * mixes small index constants with int arrays. Every holder has a private constructor, so the
 * values are only read as static fields. The int fields are compile-time constants and get copied
 * into the code that reads them, so changing one requires recompiling those users.
 */
package app.resource;

/**
 * Resource ids, grouped by resource type.
 */
public final class ResourceIds {
    /**
     * The private constructor keeps the outer class a pure namespace; nothing can create a
     * ResourceIds.
     */
    private ResourceIds() {
    }

  /**
   * Values climb unevenly: attr1 is 2130968617 and attr2 is 2130968676, a jump of 59. An id can
   * never be computed from its neighbour by adding an offset.
   */
  public static final class AttrIds {
    public static final int attr1 = 2130968617;
    /**
     * attr2's value appears in none of the StyleableIds arrays, unlike every other field from
     * attr3 onward and attr1.
     */
    public static final int attr2 = 2130968676;
    public static final int attr3 = 2130968711;
    /**
     * attr4 to attr9 are the values 713, 714 and 716 to 719 at the end. styleable4 holds them in
     * order, together with 2130968715 and 2130968720, which no AttrIds field carries.
     */
    public static final int attr4 = 2130968713;
    public static final int attr5 = 2130968714;
    public static final int attr6 = 2130968716;
    public static final int attr7 = 2130968717;
    public static final int attr8 = 2130968718;
    public static final int attr9 = 2130968719;
    public static final int attr10 = 2130968721;
    public static final int attr11 = 2130968722;
    public static final int attr12 = 2130968723;
    /**
     * attr13 and attr20 together make up styleable2, in that order.
     */
    public static final int attr13 = 2130968741;
    /**
     * attr14 to attr19 are consecutive (746 to 751 at the end) and appear in the same order in
     * styleable3.
     */
    public static final int attr14 = 2130968746;
    public static final int attr15 = 2130968747;
    public static final int attr16 = 2130968748;
    public static final int attr17 = 2130968749;
    public static final int attr18 = 2130968750;
    public static final int attr19 = 2130968751;
    public static final int attr20 = 2130968844;
    public static final int attr21 = 2130968896;

    private AttrIds() {
    }
  }

  /**
   * color3 ends in 802 and color4 in 807, so the values between have no field here.
   */
  public static final class ColorIds {
    public static final int color1 = 2131099800;
    public static final int color2 = 2131099801;
    public static final int color3 = 2131099802;
    public static final int color4 = 2131099807;
    public static final int color5 = 2131099813;
    public static final int color6 = 2131099814;
    public static final int color7 = 2131099815;

    private ColorIds() {
    }
  }

  /**
   * The numbering holds two contiguous runs: dimen1 to dimen7 end at 267 to 273, and dimen8 to
   * dimen22 at 296 to 310. dimen23 then resumes at 316, so dimen7 plus one is not dimen8.
   */
  public static final class DimenIds {
    public static final int dimen1 = 2131165267;
    public static final int dimen2 = 2131165268;
    public static final int dimen3 = 2131165269;
    public static final int dimen4 = 2131165270;
    public static final int dimen5 = 2131165271;
    public static final int dimen6 = 2131165272;
    public static final int dimen7 = 2131165273;
    public static final int dimen8 = 2131165296;
    public static final int dimen9 = 2131165297;
    public static final int dimen10 = 2131165298;
    public static final int dimen11 = 2131165299;
    public static final int dimen12 = 2131165300;
    public static final int dimen13 = 2131165301;
    public static final int dimen14 = 2131165302;
    public static final int dimen15 = 2131165303;
    public static final int dimen16 = 2131165304;
    public static final int dimen17 = 2131165305;
    public static final int dimen18 = 2131165306;
    public static final int dimen19 = 2131165307;
    public static final int dimen20 = 2131165308;
    public static final int dimen21 = 2131165309;
    public static final int dimen22 = 2131165310;
    public static final int dimen23 = 2131165316;
    public static final int dimen24 = 2131165317;
    public static final int dimen25 = 2131165318;
    public static final int dimen26 = 2131165319;

    private DimenIds() {
    }
  }

  /**
   * drawable8 ends in 472 and drawable9 in 474, so no field here holds the value between them.
   */
  public static final class DrawableIds {
    public static final int drawable1 = 2131231465;
    public static final int drawable2 = 2131231466;
    public static final int drawable3 = 2131231467;
    public static final int drawable4 = 2131231468;
    public static final int drawable5 = 2131231469;
    public static final int drawable6 = 2131231470;
    public static final int drawable7 = 2131231471;
    public static final int drawable8 = 2131231472;
    public static final int drawable9 = 2131231474;
    public static final int drawable10 = 2131231475;
    public static final int drawable11 = 2131231476;
    public static final int drawable12 = 2131231477;

    private DrawableIds() {
    }
  }

  /**
   * Field order is not value order. view1 to view14 sit at 2131296852 and above, while view15
   * drops to 2131296295 and the values climb again through view40 at 2131296851. Code that sorts
   * or ranges over these ids cannot rely on the numbering of the names.
   */
  public static final class ViewIds {
    public static final int view1 = 2131296852;
    public static final int view2 = 2131296899;
    public static final int view3 = 2131296900;
    public static final int view4 = 2131296901;
    public static final int view5 = 2131297098;
    public static final int view6 = 2131297099;
    public static final int view7 = 2131297128;
    public static final int view8 = 2131297129;
    public static final int view9 = 2131297130;
    public static final int view10 = 2131297132;
    public static final int view11 = 2131297133;
    public static final int view12 = 2131297136;
    public static final int view13 = 2131297137;
    public static final int view14 = 2131297143;
    public static final int view15 = 2131296295;
    public static final int view16 = 2131296303;
    public static final int view17 = 2131296305;
    public static final int view18 = 2131296306;
    public static final int view19 = 2131296313;
    public static final int view20 = 2131296314;
    public static final int view21 = 2131296348;
    public static final int view22 = 2131296350;
    public static final int view23 = 2131296352;
    public static final int view24 = 2131296381;
    public static final int view25 = 2131296399;
    public static final int view26 = 2131296424;
    public static final int view27 = 2131296425;
    public static final int view28 = 2131296494;
    public static final int view29 = 2131296538;
    public static final int view30 = 2131296539;
    public static final int view31 = 2131296543;
    public static final int view32 = 2131296546;
    public static final int view33 = 2131296692;
    public static final int view34 = 2131296693;
    public static final int view35 = 2131296694;
    public static final int view36 = 2131296841;
    public static final int view37 = 2131296848;
    public static final int view38 = 2131296849;
    public static final int view39 = 2131296850;
    public static final int view40 = 2131296851;

    private ViewIds() {
    }
  }

  /**
   * The two values differ by 2, so the value between them has no field here.
   */
  public static final class IntegerIds {
    public static final int integer1 = 2131361794;
    public static final int integer2 = 2131361796;

    private IntegerIds() {
    }
  }

  /**
   * One unbroken run: layout1 is 2131493172 and each following field adds one, up to layout15 at
   * 2131493186.
   */
  public static final class LayoutIds {
    public static final int layout1 = 2131493172;
    public static final int layout2 = 2131493173;
    public static final int layout3 = 2131493174;
    public static final int layout4 = 2131493175;
    public static final int layout5 = 2131493176;
    public static final int layout6 = 2131493177;
    public static final int layout7 = 2131493178;
    public static final int layout8 = 2131493179;
    public static final int layout9 = 2131493180;
    public static final int layout10 = 2131493181;
    public static final int layout11 = 2131493182;
    public static final int layout12 = 2131493183;
    public static final int layout13 = 2131493184;
    public static final int layout14 = 2131493185;
    public static final int layout15 = 2131493186;

    private LayoutIds() {
    }
  }

  public static final class MipmapIds {
    public static final int mipmap1 = 2131690248;

    private MipmapIds() {
    }
  }

  /**
   * string1 to string10 are consecutive (251 to 260 at the end); string11 jumps to 371.
   */
  public static final class StringIds {
    public static final int string1 = 2131755251;
    public static final int string2 = 2131755252;
    public static final int string3 = 2131755253;
    public static final int string4 = 2131755254;
    public static final int string5 = 2131755255;
    public static final int string6 = 2131755256;
    public static final int string7 = 2131755257;
    public static final int string8 = 2131755258;
    public static final int string9 = 2131755259;
    public static final int string10 = 2131755260;
    public static final int string11 = 2131755371;
    public static final int string12 = 2131755372;
    public static final int string13 = 2131755373;

    private StringIds() {
    }
  }

  /**
   * Index constants count positions from 0. The seven arrays below hold literal int values.
   */
  public static final class StyleableIds {
    /**
     * Indices restart at 0 at index11, index23, index25, index30, index32 and index39, so the same
     * number appears under many names. The run lengths 10, 12, 2, 5, 2, 7 and 8 equal, taken as a
     * set, the lengths of the seven arrays below.
     */
    public static final int index1 = 0;
    public static final int index2 = 1;
    public static final int index3 = 2;
    public static final int index4 = 3;
    public static final int index5 = 4;
    public static final int index6 = 5;
    public static final int index7 = 6;
    public static final int index8 = 7;
    public static final int index9 = 8;
    public static final int index10 = 9;
    /**
     * This run ends at 11, the largest index. Only styleable6, with twelve elements, is long
     * enough for it.
     */
    public static final int index11 = 0;
    public static final int index12 = 1;
    public static final int index13 = 2;
    public static final int index14 = 3;
    public static final int index15 = 4;
    public static final int index16 = 5;
    public static final int index17 = 6;
    public static final int index18 = 7;
    public static final int index19 = 8;
    public static final int index20 = 9;
    public static final int index21 = 10;
    public static final int index22 = 11;
    public static final int index23 = 0;
    public static final int index24 = 1;
    public static final int index25 = 0;
    public static final int index26 = 1;
    public static final int index27 = 2;
    public static final int index28 = 3;
    public static final int index29 = 4;
    public static final int index30 = 0;
    public static final int index31 = 1;
    public static final int index32 = 0;
    public static final int index33 = 1;
    public static final int index34 = 2;
    public static final int index35 = 3;
    public static final int index36 = 4;
    public static final int index37 = 5;
    public static final int index38 = 6;
    public static final int index39 = 0;
    public static final int index40 = 1;
    public static final int index41 = 2;
    public static final int index42 = 3;
    public static final int index43 = 4;
    public static final int index44 = 5;
    public static final int index45 = 6;
    public static final int index46 = 7;
    /**
     * Sits between the fields without effect: the arrays below use literals, not the constants
     * above, so no initialization order ties them together.
     */
    private StyleableIds() {
    }
    /**
     * All seven arrays are in ascending order. Inserting a value shifts the position of every
     * later element and so changes what each index constant reaches. Editing an AttrIds field does
     * not update these literals. This array repeats attr1's value and also holds 2130968742, which
     * no AttrIds field has.
     */
    public static final int[] styleable1 = { 16843173, 16843551, 16844359,
      2130968617, 2130968742 };
    /**
     * Two entries, equal to attr13 and attr20 in that order.
     */
    public static final int[] styleable2 = { 2130968741, 2130968844 };
    /**
     * Begins with 16842931, followed by the values of attr14 to attr19 in order.
     */
    public static final int[] styleable3 = { 16842931, 2130968746, 2130968747,
      2130968748, 2130968749, 2130968750, 2130968751 };
    /**
     * A gapless ascending run from 713 to 720 at the end, although AttrIds has fields for only six
     * of these eight values.
     */
    public static final int[] styleable4 = { 2130968713, 2130968714, 2130968715,
      2130968716, 2130968717, 2130968718, 2130968719, 2130968720 };
    /**
     * Five smaller values, then the values of attr3, attr10, attr11, attr12 and attr21 in
     * ascending order.
     */
    public static final int[] styleable5 = { 16844082, 16844083, 16844095,
      16844143, 16844144, 2130968711, 2130968721, 2130968722, 2130968723,
      2130968896 };
    /**
     * The longest array, at twelve values, and none of them matches an AttrIds field.
     */
    public static final int[] styleable6 = { 16843165, 16843166, 16843169,
      16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
      16844049, 16844050, 16844051 };
    /**
     * Two values; the first, 16843173, is also the first element of styleable1.
     */
    public static final int[] styleable7 = { 16843173, 16844052 };
  }
}

/*
 * Shared constants for the application: length limits, sentinel ids, packed colours, HTML
 * fragments, two complete CSS style blocks for rendered HTML pages, signature scaling sizes, a
 * byte-size unit and text style bit flags. The class holds no state. Its primitive and String
 * fields are constant expressions, so Java copies their values into every class that reads them.
 * Those classes must be recompiled after a value here changes.
 */
package com.zenlano.interfaces.constants;

public class Constants
{
  /**
   * Sentinel for no valid id; HCHBApplications.Unknown uses it as its application id.
   */
  public static final int INVALID_ID                      = -1;
  public static final int MAXLEN_PASSWORD                 = 16;
  public static final int MAXLEN_PHONE                    = 14;
  public static final int MAXLEN_ZIPCODE                  = 10;
  public static final int MAXLEN_SEARCH_INPUT             = 30;
  public static final int SQLCE_MAX_TEXT_LENGTH           = 7900;
  public static final int LISTVIEW_TEXT_MAX_DISPLAY_CHARACTERS = 300;
  /**
   * Also -1 and equal to INVALID_ID, but a separate constant, so changing one leaves the other as
   * is.
   */
  public static final int UNASSIGNED_PROCESS_ID = -1;
  
  //color conversion ALPHA RED GREEN BLUE
  public static final int YELLOW = 0xfff7e079;
  /**
   * Each colour packs alpha, red, green and blue bytes from the high byte down. YELLOW,
   * 0xfff7e079, has alpha ff, red f7, green e0 and blue 79, the same shade as the #F7E079 used by
   * sectionHeadingFaded in both style blocks.
   */
  public static final int RED = 0x00bc0200;
  public static final int GREEN = 0x00008531;

  /**
   * The Unicode bullet character, U+2022.
   */
  public static final char BULLET = '\u2022';
  
  // html formatting strings
  public static final String BREAK = "<BR>";
  /**
   * Opens an unordered list only; whoever uses it must write the closing </UL> themselves.
   */
  public static final String LIST_ON = "<UL>";
  
  /**
   * A complete <style> element, tags included, that can be placed into an HTML page as is. It
   * gives a black page background with light body text, white titles and yellow section headings.
   * Its class names largely match CSS_STYLE, so markup written against one mostly works with the
   * other. It has no arrow, rptTitleNoBgColor, rptTitleSubHeading or reportcolumndate classes, and
   * no blue, yellow or black detail link styles.
   */
  public static final String CSS_STYLE_DARK = "<style>"
      + "BODY { font:13pt arial; background-color:#000000;margin:0px; }"
      + "TABLE { width:100%; }"
      + "A {text-decoration:none;} "
      
      + ".selectable { margin-top:2em; margin-bottom:2em; vertical-align:middle; } "
      
      
      + ".tinyfont { font-size:75%; } "
      + ".smallfont { font-size:90%; } "
      + ".largefont { font-size:115%; } "
      + ".linkstyleedit { text-decoration:none; color:red; } "
      + ".linkstyleeditLarge { text-decoration:none; color:red; font-size:115%; } "
      + ".linkstyleeditSmall { text-decoration:none; color:red; font-size:90%; } "
      + ".section {font-size:115%; font-weight:bold; text-align:left; } "
      + ".infotitle { vertical-align:top; margin-right:6dp; color:#7F7F9F } "
      + ".infotitleSelected { font-weight:bold; vertical-align:top; margin-right:6dp; color:#7F7F9F } "
      + ".infotitleStrong { font-weight:bold; vertical-align:top; margin-right:6dp; color:#7F7F9F } "
      + ".infoStrong { vertical-align:top; margin-right:6dp; font-weight:bold; } "
      + ".info { vertical-align:top; } "
      + ".infoRed { vertical-align:top; margin-right:6dp; color:#FF0000; font-weight:bold; } "
      + ".infoRedItalic { vertical-align:top; margin-right:6dp; color:#FF0000; font-weight:bold; font-style:italic; } "
      + ".infoRedStrong { vertical-align:top; margin-right:6dp; color:#FF0000; font-weight:bold; font-size:115%;} "
      + ".infoBlueStrong { color:#0000FF; vertical-align:top; margin-right:6dp; font-weight:bold; } "
      + "table.visitheading {border:1px solid black; width:100%; } "
      + "div.question {font-size:85%; font-weight:bold;}  "
      + "div.answer {font-size:85%; font-style:italic; margin-left:1em; margin-bottom:1em; } "
      + "div.cls {color:#000060; font-weight:bold; margin-top:1em;} "
      + "div.barbox {border:1px solid black; text-align:left; height:6px; width:100%;} "
      + "div.barbox div {background-color:#0000AA; height:6px; border-style: none;} "
      + ".indentleft {margin-left:1em; } "
      + ".row0 {} "
      + ".row1 { background-color:#FFFFD7; } "
      + ".rptTitle { font:bold 15pt arial; background-color:#eee; text-align:center; margin-bottom:1em; } "
      + ".rptTitle2 { font-size:13pt; font-weight:bold; } "
      + ".title { font:bold 15pt arial; color:white; margin-botton:1em; }  "
      + ".titleCentered { font:bold 15pt arial; color:white; text-align:center; margin-botton:1em; }  "
      + ".sectionHeading { color:yellow; font-weight:bold; font-size:115%; }  "
      + ".sectionHeadingFaded { color:#F7E079; font-weight:bold; font-size:115%; }  "
      + ".bodyText { color:#EFEFEF; }  "
      + ".italicText { color:#EFEFEF; font-style:italic;}  "
      + ".italicTextCenter { color:#EFEFEF; font-style:italic; text-align:center;}  "
      + ".boldItalicText { color:#EFEFEF; font-style:italic; font-weight:bold;}  "
      + ".copyRight { color:#EFEFEF; text-align:center;}  "
  + "table.selectable tr td"
      + "{padding-top:0.75em; padding-bottom:0.75em; vertical-align:middle; }"
  + " .linkstyleeditdetails { text-decoration:none; color:red } a.linkstyleeditdetails:before { content: \"[\" } a.linkstyleeditdetails:after { content: \"]\" }"
      
      + "</style>"; 
  
  public static final String CSS_STYLE = "<style>"
    + "BODY { font:13pt arial; }"
    + "TABLE { width:100%; }"
    + "A {text-decoration:none;} "
    + ".arrow { padding-left:14px; background:url('file:///android_res/drawable/arrow.png') left center no-repeat; } "
    + ".arrowToggled { padding-left:14px; background:url('file:///android_res/drawable/arrow_toggled.png') left center no-repeat; } "
    + ".selectable { margin-top:2em; margin-bottom:2em; vertical-align:middle; } "
    + "tr.selectable td {padding-top: 1em; padding-bottom:1em; vertical-align:middle; } "
    + ".tinyfont { font-size:75%; } "
    + ".smallfont { font-size:90%; } "
    + ".largefont { font-size:115%; } "
    + ".linkstyleedit { text-decoration:none; color:red; } "
    + ".linkstyleeditLarge { text-decoration:none; color:red; font-size:115%; } "
    + ".linkstyleeditSmall { text-decoration:none; color:red; font-size:90%; } "
    + ".section {font-size:115%; font-weight:bold; text-align:left; } "
    + ".infotitle { vertical-align:top; margin-right:6dp; color:#7F7F9F } "
    + ".infotitleSelected { font-weight:bold; vertical-align:top; margin-right:6dp; color:#7F7F9F } "
    + ".infotitleStrong { font-weight:bold; vertical-align:top; margin-right:6dp; color:#7F7F9F } "
    + ".infoStrong { vertical-align:top; margin-right:6dp; font-weight:bold; } "
    + ".info { vertical-align:top; } "
    + ".infoRed { vertical-align:top; margin-right:6dp; color:#FF0000; font-weight:bold; } "
    + ".infoRedItalic { vertical-align:top; margin-right:6dp; color:#FF0000; font-weight:bold; font-style:italic; } "
    + ".infoRedStrong { vertical-align:top; margin-right:6dp; color:#FF0000; font-weight:bold; font-size:115%;} "
    + ".infoBlueStrong { color:#0000FF; vertical-align:top; margin-right:6dp; font-weight:bold; } "
    + "table.visitheading {border:1px solid black; width:100%; } "
    + "div.question {font-size:85%; font-weight:bold;}  "
    + "div.answer {font-size:85%; font-style:italic; margin-left:1em; margin-bottom:1em; } "
    + "div.cls {color:#000060; font-weight:bold; margin-top:1em;} "
    + "div.barbox {border:1px solid black; text-align:left; height:6px; width:100%;} "
    + "div.barbox div {background-color:#0000AA; height:6px; border-style: none;} "
    + ".indentleft {margin-left:1em; } "
    + ".row0 {} "
    + ".row1 { background-color:#FFFFD7; } "
    + ".rptTitle { font:bold 15pt arial; background-color:#eee; text-align:center; margin-bottom:1em; } "
    + ".rptTitle2 { font-size:13pt; font-weight:bold; } "
    + ".rptTitleNoBgColor {font:bold 15pt arial;   text-align:center; } "
    + ".rptTitleSubHeading { color:#616161; font-size:13pt; font-weight:bold; } "
    + ".rptTitleSubHeading2 { font-size:13pt; font-weight:bold; } "
    + ".title { font:bold 15pt arial; color:navy; margin-botton:1em; }  "
    + ".titleCentered { font:bold 15pt arial; color:navy; text-align:center; margin-botton:1em; }  "
    + ".sectionHeading { color:navy; font-weight:bold; font-size:115%; }  "
    + ".sectionHeadingFaded { color:#F7E079; font-weight:bold; font-size:115%; }  "
    + ".bodyText { color:black; }  "
    + ".italicText { color:black; font-style:italic;}  "
    + ".italicTextCenter { color:black; font-style:italic; text-align:center;}  "
    + ".boldItalicText { color:black; font-style:italic; font-weight:bold;}  "
    + ".copyRight { color:black; text-align:center;}  "
    + "table.selectable tr td"
    + "{padding-top:0.75em; padding-bottom:0.75em; vertical-align:middle; } "
    + ".linkstyleeditdetails { text-decoration:none; color:red } a.linkstyleeditdetails:before { content: \"[\" } a.linkstyleeditdetails:after { content: \"]\" } "
    
    + ".linkstylebluedetails { text-decoration:none; color:blue } a.linkstylebluedetails:before { content: \"[\" } a.linkstylebluedetails:after { content: \"]\" } "
    
    + ".linkstyleyellowdetails { text-decoration:none; color:yellow } a.linkstyleyellowdetails:before { content: \"[\" } a.linkstyleyellowdetails:after { content: \"]\" } "
    
    + ".linkstyleblackdetails { text-decoration:none; color:yellow } a.linkstyleblackdetails:before { content: \"[\" } a.linkstyleblackdetails:after { content: \"]\" } "
    + ".reportcolumndate { font-size:80%; min-width:3cm; vertical-align:top; }"
    + "</style>";
  
  /**
   * Target size for a scaled signature image; the width-to-height ratio is about 3.1 to 1 (235 /
   * 75).
   */
  public static final int SCALED_SIGNATURE_WIDTH  = 235;
  public static final int SCALED_SIGNATURE_HEIGHT = 75;
  
  /**
   * 1024 × 1024 bytes, a binary megabyte.
   */
  public static final int ONE_MB= 1048576;
  
  /**
   * Bit flags, one bit each, that combine with |: BOLD | UNDERLINE is 0x000A, and (style & ITALIC)
   * != 0 tests a single flag. NORMAL has its own bit rather than zero, so it can be set alongside
   * the others.
   */
  public static class TextStyle
  {
    public static final int NORMAL = 0x0001;
    public static final int BOLD = 0x0002;
    public static final int ITALIC = 0x0004;
    public static final int UNDERLINE = 0x0008;
    public static final int STRIKETHROUGH = 0x0010;
    public static final int HTML = 0x0020;
    
    /**
     * Covers the low 16 bits; every flag above sits in the low byte, so style & MASK keeps all of
     * them.
     */
    public static final int MASK = 0xFFFF;
  }
}

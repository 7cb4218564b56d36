/*
 * Holds a table of named int constants, one per attribute name, for other code to read as plain
 * values. The class has no methods and no state. Each field is public static final with a literal
 * initializer, so the compiler copies its value into every class that uses it. Values rise
 * strictly as the names go in case-sensitive character order, from 2130837504 up to 2130837897. No
 * two names share a value, though some values in that range are skipped.
 */
package unnamed;

/**
 * Declared final so it cannot be subclassed. Every member is static, so no instance is ever needed
 * to read a value.
 */
public final class Attr {
  /**
   * This is the lowest value in the table, and each later field is at least one higher. Comparing
   * two of these ints by size therefore gives the same order as comparing their names character by
   * character.
   */
  public static final int actionBarDivider = 2130837504;

  /**
   * These are constant variables, so a class compiled against an old value keeps that old number
   * until it is recompiled itself. Changing a value here means rebuilding every class that reads
   * it.
   */
  public static final int actionBarItemBackground = 2130837505;

  /**
   * Because each initializer is a literal, any of these fields can also be used as a case label in
   * a switch.
   */
  public static final int actionBarPopupTheme = 2130837506;

  public static final int actionBarSize = 2130837507;

  public static final int actionBarSplitStyle = 2130837508;

  public static final int actionBarStyle = 2130837509;

  public static final int actionBarTabBarStyle = 2130837510;

  public static final int actionBarTabStyle = 2130837511;

  public static final int actionBarTabTextStyle = 2130837512;

  public static final int actionBarTheme = 2130837513;

  public static final int actionBarWidgetTheme = 2130837514;

  public static final int actionButtonStyle = 2130837515;

  public static final int actionDropDownStyle = 2130837516;

  public static final int actionLayout = 2130837517;

  public static final int actionMenuTextAppearance = 2130837518;

  public static final int actionMenuTextColor = 2130837519;

  public static final int actionModeBackground = 2130837520;

  public static final int actionModeCloseButtonStyle = 2130837521;

  public static final int actionModeCloseDrawable = 2130837522;

  public static final int actionModeCopyDrawable = 2130837523;

  public static final int actionModeCutDrawable = 2130837524;

  public static final int actionModeFindDrawable = 2130837525;

  public static final int actionModePasteDrawable = 2130837526;

  public static final int actionModePopupWindowStyle = 2130837527;

  public static final int actionModeSelectAllDrawable = 2130837528;

  public static final int actionModeShareDrawable = 2130837529;

  public static final int actionModeSplitBackground = 2130837530;

  public static final int actionModeStyle = 2130837531;

  public static final int actionModeWebSearchDrawable = 2130837532;

  public static final int actionOverflowButtonStyle = 2130837533;

  public static final int actionOverflowMenuStyle = 2130837534;

  public static final int actionProviderClass = 2130837535;

  public static final int actionViewClass = 2130837536;

  public static final int activityChooserViewStyle = 2130837537;

  public static final int alertDialogButtonGroupStyle = 2130837538;

  public static final int alertDialogCenterButtons = 2130837539;

  public static final int alertDialogStyle = 2130837540;

  public static final int alertDialogTheme = 2130837541;

  public static final int allowStacking = 2130837542;

  /**
   * This ends the first unbroken run: every value from 2130837504 through 2130837543 is used,
   * forty in a row.
   */
  public static final int alpha = 2130837543;

  public static final int alphabeticModifiers = 2130837544;

  /**
   * First gap: alphabeticModifiers takes 2130837544 and this field starts at 2130837546, so
   * 2130837545 is unused.
   */
  public static final int arrowHeadLength = 2130837546;

  public static final int arrowShaftLength = 2130837547;

  public static final int autoCompleteTextViewStyle = 2130837548;

  public static final int autoSizeMaxTextSize = 2130837549;

  public static final int autoSizeMinTextSize = 2130837550;

  public static final int autoSizePresetSizes = 2130837551;

  public static final int autoSizeStepGranularity = 2130837552;

  public static final int autoSizeTextType = 2130837553;

  public static final int background = 2130837554;

  public static final int backgroundSplit = 2130837555;

  public static final int backgroundStacked = 2130837556;

  public static final int backgroundTint = 2130837557;

  public static final int backgroundTintMode = 2130837558;

  public static final int barLength = 2130837559;

  /**
   * Two values, 2130837560 and 2130837561, are unused between barLength (2130837559) and this
   * field.
   */
  public static final int borderlessButtonStyle = 2130837562;

  public static final int buttonBarButtonStyle = 2130837563;

  public static final int buttonBarNegativeButtonStyle = 2130837564;

  public static final int buttonBarNeutralButtonStyle = 2130837565;

  public static final int buttonBarPositiveButtonStyle = 2130837566;

  public static final int buttonBarStyle = 2130837567;

  public static final int buttonCompat = 2130837568;

  public static final int buttonGravity = 2130837569;

  public static final int buttonIconDimen = 2130837570;

  public static final int buttonPanelSideLayout = 2130837571;

  /**
   * 2130837572 is skipped after buttonPanelSideLayout (2130837571).
   */
  public static final int buttonStyle = 2130837573;

  public static final int buttonStyleSmall = 2130837574;

  public static final int buttonTint = 2130837575;

  public static final int buttonTintMode = 2130837576;

  /**
   * Eight values, 2130837577 through 2130837584, are unused between buttonTintMode (2130837576)
   * and this field.
   */
  public static final int checkboxStyle = 2130837585;

  public static final int checkedTextViewStyle = 2130837586;

  /**
   * 2130837587 is skipped after checkedTextViewStyle (2130837586).
   */
  public static final int closeIcon = 2130837588;

  public static final int closeItemLayout = 2130837589;

  public static final int collapseContentDescription = 2130837590;

  public static final int collapseIcon = 2130837591;

  public static final int color = 2130837592;

  public static final int colorAccent = 2130837593;

  public static final int colorBackgroundFloating = 2130837594;

  public static final int colorButtonNormal = 2130837595;

  public static final int colorControlActivated = 2130837596;

  public static final int colorControlHighlight = 2130837597;

  public static final int colorControlNormal = 2130837598;

  public static final int colorError = 2130837599;

  public static final int colorPrimary = 2130837600;

  public static final int colorPrimaryDark = 2130837601;

  /**
   * 2130837602 is skipped after colorPrimaryDark (2130837601).
   */
  public static final int colorSwitchThumbNormal = 2130837603;

  public static final int commitIcon = 2130837604;

  /**
   * Three values, 2130837605 through 2130837607, are unused after commitIcon (2130837604).
   */
  public static final int contentDescription = 2130837608;

  public static final int contentInsetEnd = 2130837609;

  public static final int contentInsetEndWithActions = 2130837610;

  public static final int contentInsetLeft = 2130837611;

  public static final int contentInsetRight = 2130837612;

  public static final int contentInsetStart = 2130837613;

  public static final int contentInsetStartWithNavigation = 2130837614;

  public static final int controlBackground = 2130837615;

  /**
   * 2130837616 is skipped after controlBackground (2130837615).
   */
  public static final int customNavigationLayout = 2130837617;

  public static final int defaultQueryHint = 2130837618;

  public static final int dialogCornerRadius = 2130837619;

  public static final int dialogPreferredPadding = 2130837620;

  public static final int dialogTheme = 2130837621;

  public static final int displayOptions = 2130837622;

  public static final int divider = 2130837623;

  public static final int dividerHorizontal = 2130837624;

  public static final int dividerPadding = 2130837625;

  public static final int dividerVertical = 2130837626;

  public static final int drawableBottomCompat = 2130837627;

  public static final int drawableEndCompat = 2130837628;

  public static final int drawableLeftCompat = 2130837629;

  public static final int drawableRightCompat = 2130837630;

  public static final int drawableSize = 2130837631;

  public static final int drawableStartCompat = 2130837632;

  public static final int drawableTint = 2130837633;

  public static final int drawableTintMode = 2130837634;

  public static final int drawableTopCompat = 2130837635;

  public static final int drawerArrowStyle = 2130837636;

  public static final int dropDownListViewStyle = 2130837637;

  /**
   * This sorts after dropDownListViewStyle because uppercase D (code 68) comes before lowercase d
   * (code 100). That is why it takes 2130837638, one above that field's 2130837637.
   */
  public static final int dropdownListPreferredItemHeight = 2130837638;

  /**
   * Eleven values, 2130837639 through 2130837649, are unused between
   * dropdownListPreferredItemHeight and this field.
   */
  public static final int editTextBackground = 2130837650;

  public static final int editTextColor = 2130837651;

  public static final int editTextStyle = 2130837652;

  public static final int elevation = 2130837653;

  /**
   * 2130837654 is skipped after elevation (2130837653).
   */
  public static final int expandActivityOverflowButtonDrawable = 2130837655;

  /**
   * Five values, 2130837656 through 2130837660, are unused after
   * expandActivityOverflowButtonDrawable (2130837655).
   */
  public static final int firstBaselineToTopHeight = 2130837661;

  public static final int font = 2130837662;

  public static final int fontFamily = 2130837663;

  public static final int fontProviderAuthority = 2130837664;

  public static final int fontProviderCerts = 2130837665;

  public static final int fontProviderFetchStrategy = 2130837666;

  public static final int fontProviderFetchTimeout = 2130837667;

  public static final int fontProviderPackage = 2130837668;

  public static final int fontProviderQuery = 2130837669;

  public static final int fontStyle = 2130837670;

  public static final int fontVariationSettings = 2130837671;

  public static final int fontWeight = 2130837672;

  public static final int gapBetweenBars = 2130837673;

  public static final int goIcon = 2130837674;

  public static final int height = 2130837675;

  public static final int hideOnContentScroll = 2130837676;

  public static final int homeAsUpIndicator = 2130837677;

  public static final int homeLayout = 2130837678;

  public static final int icon = 2130837679;

  public static final int iconTint = 2130837680;

  public static final int iconTintMode = 2130837681;

  /**
   * This comes after iconTintMode (2130837681) because uppercase T sorts before lowercase i.
   */
  public static final int iconifiedByDefault = 2130837682;

  /**
   * Two values, 2130837683 and 2130837684, are skipped here.
   */
  public static final int imageButtonStyle = 2130837685;

  public static final int indeterminateProgressStyle = 2130837686;

  public static final int initialActivityCount = 2130837687;

  public static final int isLightTheme = 2130837688;

  public static final int itemPadding = 2130837689;

  /**
   * 2130837690 is skipped after itemPadding (2130837689).
   */
  public static final int lastBaselineToBottomHeight = 2130837691;

  /**
   * Four values, 2130837692 through 2130837695, are unused after lastBaselineToBottomHeight
   * (2130837691).
   */
  public static final int layout = 2130837696;

  /**
   * This is the widest gap in the table: the fifty-seven values 2130837697 through 2130837753 lie
   * unused between layout (2130837696) and this field.
   */
  public static final int lineHeight = 2130837754;

  public static final int listChoiceBackgroundIndicator = 2130837755;

  public static final int listChoiceIndicatorMultipleAnimated = 2130837756;

  public static final int listChoiceIndicatorSingleAnimated = 2130837757;

  public static final int listDividerAlertDialog = 2130837758;

  public static final int listItemLayout = 2130837759;

  public static final int listLayout = 2130837760;

  public static final int listMenuViewStyle = 2130837761;

  public static final int listPopupWindowStyle = 2130837762;

  public static final int listPreferredItemHeight = 2130837763;

  public static final int listPreferredItemHeightLarge = 2130837764;

  public static final int listPreferredItemHeightSmall = 2130837765;

  public static final int listPreferredItemPaddingEnd = 2130837766;

  public static final int listPreferredItemPaddingLeft = 2130837767;

  public static final int listPreferredItemPaddingRight = 2130837768;

  public static final int listPreferredItemPaddingStart = 2130837769;

  /**
   * 2130837770 is skipped after listPreferredItemPaddingStart (2130837769).
   */
  public static final int logo = 2130837771;

  public static final int logoDescription = 2130837772;

  /**
   * 2130837773 is skipped after logoDescription (2130837772).
   */
  public static final int maxButtonHeight = 2130837774;

  public static final int measureWithLargestChild = 2130837775;

  public static final int menu = 2130837776;

  public static final int multiChoiceItemLayout = 2130837777;

  public static final int navigationContentDescription = 2130837778;

  public static final int navigationIcon = 2130837779;

  public static final int navigationMode = 2130837780;

  public static final int numericModifiers = 2130837781;

  public static final int overlapAnchor = 2130837782;

  public static final int paddingBottomNoButtons = 2130837783;

  public static final int paddingEnd = 2130837784;

  public static final int paddingStart = 2130837785;

  public static final int paddingTopNoTitle = 2130837786;

  public static final int panelBackground = 2130837787;

  public static final int panelMenuListTheme = 2130837788;

  public static final int panelMenuListWidth = 2130837789;

  public static final int popupMenuStyle = 2130837790;

  public static final int popupTheme = 2130837791;

  public static final int popupWindowStyle = 2130837792;

  public static final int preserveIconSpacing = 2130837793;

  public static final int progressBarPadding = 2130837794;

  public static final int progressBarStyle = 2130837795;

  public static final int queryBackground = 2130837796;

  public static final int queryHint = 2130837797;

  public static final int radioButtonStyle = 2130837798;

  public static final int ratingBarStyle = 2130837799;

  public static final int ratingBarStyleIndicator = 2130837800;

  public static final int ratingBarStyleSmall = 2130837801;

  /**
   * Three values, 2130837802 through 2130837804, are unused after ratingBarStyleSmall
   * (2130837801).
   */
  public static final int searchHintIcon = 2130837805;

  public static final int searchIcon = 2130837806;

  public static final int searchViewStyle = 2130837807;

  public static final int seekBarStyle = 2130837808;

  public static final int selectableItemBackground = 2130837809;

  public static final int selectableItemBackgroundBorderless = 2130837810;

  public static final int showAsAction = 2130837811;

  public static final int showDividers = 2130837812;

  public static final int showText = 2130837813;

  public static final int showTitle = 2130837814;

  public static final int singleChoiceItemLayout = 2130837815;

  /**
   * 2130837816 is skipped after singleChoiceItemLayout (2130837815).
   */
  public static final int spinBars = 2130837817;

  public static final int spinnerDropDownItemStyle = 2130837818;

  public static final int spinnerStyle = 2130837819;

  public static final int splitTrack = 2130837820;

  public static final int srcCompat = 2130837821;

  /**
   * This is the only name with underscores. It still follows srcCompat because r sorts before t,
   * and it skips 2130837822.
   */
  public static final int state_above_anchor = 2130837823;

  /**
   * 2130837824 is skipped after state_above_anchor (2130837823).
   */
  public static final int subMenuArrow = 2130837825;

  public static final int submitBackground = 2130837826;

  public static final int subtitle = 2130837827;

  public static final int subtitleTextAppearance = 2130837828;

  public static final int subtitleTextColor = 2130837829;

  public static final int subtitleTextStyle = 2130837830;

  public static final int suggestionRowLayout = 2130837831;

  public static final int switchMinWidth = 2130837832;

  public static final int switchPadding = 2130837833;

  public static final int switchStyle = 2130837834;

  public static final int switchTextAppearance = 2130837835;

  public static final int textAllCaps = 2130837836;

  public static final int textAppearanceLargePopupMenu = 2130837837;

  public static final int textAppearanceListItem = 2130837838;

  public static final int textAppearanceListItemSecondary = 2130837839;

  public static final int textAppearanceListItemSmall = 2130837840;

  public static final int textAppearancePopupMenuHeader = 2130837841;

  public static final int textAppearanceSearchResultSubtitle = 2130837842;

  public static final int textAppearanceSearchResultTitle = 2130837843;

  public static final int textAppearanceSmallPopupMenu = 2130837844;

  public static final int textColorAlertDialogListItem = 2130837845;

  public static final int textColorSearchUrl = 2130837846;

  public static final int textLocale = 2130837847;

  public static final int theme = 2130837848;

  public static final int thickness = 2130837849;

  public static final int thumbTextPadding = 2130837850;

  public static final int thumbTint = 2130837851;

  public static final int thumbTintMode = 2130837852;

  public static final int tickMark = 2130837853;

  public static final int tickMarkTint = 2130837854;

  public static final int tickMarkTintMode = 2130837855;

  public static final int tint = 2130837856;

  public static final int tintMode = 2130837857;

  public static final int title = 2130837858;

  public static final int titleMargin = 2130837859;

  public static final int titleMarginBottom = 2130837860;

  public static final int titleMarginEnd = 2130837861;

  public static final int titleMarginStart = 2130837862;

  public static final int titleMarginTop = 2130837863;

  /**
   * This follows titleMarginTop (2130837863) because uppercase T sorts before lowercase s.
   */
  public static final int titleMargins = 2130837864;

  public static final int titleTextAppearance = 2130837865;

  public static final int titleTextColor = 2130837866;

  public static final int titleTextStyle = 2130837867;

  public static final int toolbarNavigationButtonStyle = 2130837868;

  public static final int toolbarStyle = 2130837869;

  public static final int tooltipForegroundColor = 2130837870;

  public static final int tooltipFrameBackground = 2130837871;

  public static final int tooltipText = 2130837872;

  public static final int track = 2130837873;

  public static final int trackTint = 2130837874;

  public static final int trackTintMode = 2130837875;

  public static final int ttcIndex = 2130837876;

  /**
   * Nine values, 2130837877 through 2130837885, are unused after ttcIndex (2130837876).
   */
  public static final int viewInflaterClass = 2130837886;

  public static final int voiceIcon = 2130837887;

  public static final int windowActionBar = 2130837888;

  public static final int windowActionBarOverlay = 2130837889;

  public static final int windowActionModeOverlay = 2130837890;

  public static final int windowFixedHeightMajor = 2130837891;

  public static final int windowFixedHeightMinor = 2130837892;

  public static final int windowFixedWidthMajor = 2130837893;

  public static final int windowFixedWidthMinor = 2130837894;

  public static final int windowMinWidthMajor = 2130837895;

  public static final int windowMinWidthMinor = 2130837896;

  /**
   * This is the highest value, 2130837897. The span from 2130837504 covers 394 values, of which
   * 278 are used by the fields here and 116 are skipped.
   */
  public static final int windowNoTitle = 2130837897;
}

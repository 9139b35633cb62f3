/*
 * Looks up fixed data for one of 52 teeth: rows 1..32 have dentition code 0 and rows 33..52 code
 * 1. Each row holds an id, three notations joined by underscores, numeric dentition, type and
 * location codes, X and Y values and a rotation. A 1-based position, clamped to 1..52 by
 * setPosition, picks the row that every getter reads. Calling selectPosition or setPosition first
 * therefore decides which tooth later reads describe. The constructors load four string arrays
 * from the Context's resources to turn the numeric codes into labels, and take the notation choice
 * from DateUtils.getNotation; setNotation overrides it per instance.
 */
package com.cyvenia.DentalRecord.dental;

import android.content.Context;

import com.cyvenia.DentalRecord.R;
import com.cyvenia.DentalRecord.database.DateUtils;

public class ToothTable {

	/**
	 * The ordinal is the index into the underscore-separated notation column and into
	 * notationOptions: 0 picks the first part, 1 the second, 2 the third.
	 */
	public enum NotationType{
		NOT_UNI,
		NOT_FDI,
		NOT_PAL;
	}
	public enum ToothColumn{
		ID,
		NOTATION,
		DENTITION,
		TYPE,
		LOCATION,
		X,
		Y, 
		ROTATION;
	}
	/**
	 * Positions are 1-based while toothTable is 0-based, so every getter reads row position - 1.
	 */
	public static final int MIN_POSITION = 1;
	public static final int MAX_POSITION = 52;
	public static final int DEFAULT_POSITION = 1;
	public static final int UPPER_PERMANENT_END = 32;
	public static final int UPPER_DECIDUOUS_END = 42;
	public static final int LOWER_PERMANENT_START = 33;
	public static final int MAX_PERMANENT_POSITION = 32;
	public static final int DECIDUOUS_COUNT  = 20;
	
	/**
	 * Chooses which underscore-separated part of the notation column getNotation returns.
	 */
	private int notationIndex = NotationType.NOT_UNI.ordinal(); 
	private String []notationOptions;
	private String []dentitionOptions;
	private String []typeOptions;
	private String []locationOptions;
	/**
	 * Kept within MIN_POSITION..MAX_POSITION by setPosition, so row lookups stay inside the table.
	 */
	private int position = DEFAULT_POSITION ;

	/*
	 * Column order for data table in the next array  
	 * ID, NOTATION (UNI_FDI_PAL), DENTITION, TYPE, LOCATION, X, Y, ROTATION  
	 */
	Context context;
	/**
	 * One row per position in order, with columns as in ToothColumn. "03_16_UR/6" split on "_"
	 * gives "03", "16" and "UR/6". TYPE runs 0..3 and LOCATION 1..4, so the resource arrays need
	 * at least 2, 4 and 5 entries for the label getters not to throw.
	 */
	private String [][] toothTable = {
			{"01", "01_18_UR/8", "0", "3", "1", "2.0" , "12.0" , "270"} ,
			{"02", "02_17_UR/7", "0", "3", "1", "2.2" , "10.2" , "283"} ,
			{"03", "03_16_UR/6", "0", "3", "1", "2.5" , "8.4" , "296"} ,
			{"04", "04_15_UR/5", "0", "2", "1", "3.2" , "6.5" , "309"} ,
			{"05", "05_14_UR/4", "0", "2", "1", "4.0" , "5.0" , "322"} ,
			{"06", "06_13_UR/3", "0", "1", "1", "5.0" , "3.6" , "335"} ,
			{"07", "07_12_UR/2", "0", "0", "1", "6.5" , "2.5" , "348"} ,
			{"08", "08_11_UR/1", "0", "0", "1", "8.1" , "2.0" , "360"} ,
			{"09", "09_21_UL/1", "0", "0", "2", "9.9" , "2.0" , "0"} ,
			{"10", "10_22_UL/2", "0", "0", "2", "11.5" , "2.5" , "13"} ,
			{"11", "11_23_UL/3", "0", "1", "2", "13.0" , "3.6" , "26"} ,
			{"12", "12_24_UL/4", "0", "2", "2", "14.0" , "5.0" , "39"} ,
			{"13", "13_25_UL/5", "0", "2", "2", "14.8" , "6.5" , "52"} ,
			{"14", "14_26_UL/6", "0", "3", "2", "15.5" , "8.4" , "65"} ,
			{"15", "15_27_UL/7", "0", "3", "2", "15.8" , "10.2" , "78"} ,
			{"16", "16_28_UL/8", "0", "3", "2", "16.0" , "12.0" , "90"} ,
			{"17", "17_38_LL/8", "0", "3", "3", "16.0" , "14.0" , "270"} ,
			{"18", "18_37_LL/7", "0", "3", "3", "15.8" , "15.8" , "283"} ,
			{"19", "19_36_LL/6", "0", "3", "3", "15.5" , "17.6" , "296"} ,
			{"20", "20_35_LL/5", "0", "2", "3", "14.8" , "19.5" , "309"} ,
			{"21", "21_34_LL/4", "0", "2", "3", "14.0" , "21.0" , "322"} ,
			{"22", "22_33_LL/3", "0", "1", "3", "13.0" , "22.2" , "335"} ,
			{"23", "23_32_LL/2", "0", "0", "3", "11.5" , "23.2" , "348"} ,
			{"24", "24_31_LL/1", "0", "0", "3", "9.9" , "24.0" , "360"} ,
			{"25", "25_41_LR/1", "0", "0", "4", "8.1" , "24.0" , "0"} ,
			{"26", "26_42_LR/2", "0", "0", "4", "6.5" , "23.2" , "13"} ,
			{"27", "27_43_LR/3", "0", "1", "4", "5.0" , "22.2" , "26"} ,
			{"28", "28_44_LR/4", "0", "2", "4", "4.0" , "21.0" , "39"} ,
			{"29", "29_45_LR/5", "0", "2", "4", "3.2" , "19.5" , "52"} ,
			{"30", "30_46_LR/6", "0", "3", "4", "2.5" , "17.6" , "65"} ,
			{"31", "31_47_LR/7", "0", "3", "4", "2.2" , "15.8" , "78"} ,
			{"32", "32_48_LR/8", "0", "3", "4", "2.0" , "14.0","90"} ,
			{"33", "A_55_UR/E", "1", "3", "1", "5.0" , "12.0" , "270"} ,
			{"34", "B_54_UR/D", "1", "3", "1", "5.4" , "10.2" , "293"} ,
			{"35", "C_53_UR/C", "1", "1", "1", "6.0" , "8.3" , "316"} ,
			{"36", "D_52_UR/B", "1", "0", "1", "7.0" , "7.0" , "338"} ,
			{"37", "E_51_UR/A", "1", "0", "1", "8.2" , "6.0" , "360"} ,
			{"38", "F_61_UL/A", "1", "0", "2", "9.8" , "6.0" , "0"} ,
			{"39", "G_62_UL/B", "1", "0", "2", "11.0" , "7.0" , "23"} ,
			{"40", "H_63_UL/C", "1", "1", "2", "12.0" , "8.3" , "46"} ,
			{"41", "I_64_UL/D", "1", "3", "2", "12.6" , "10.2" , "68"} ,
			{"42", "J_65_UL/E", "1", "3", "2", "13.0" , "12.0" , "90"} ,
			{"43", "K_75_LL/E", "1", "3", "3", "13.0" , "14.0" , "270"} ,
			{"44", "L_74_LL/D", "1", "3", "3", "12.6" , "15.8" , "293"} ,
			{"45", "M_73_LL/C", "1", "1", "3", "12.0" , "17.7" , "316"} ,
			{"46", "N_72_LL/B", "1", "0", "3", "11.0" , "19.0" , "338"} ,
			{"47", "O_71_LL/A", "1", "0", "3", "9.8" , "20.0" , "360"} ,
			{"48", "P_81_LR/A", "1", "0", "4", "8.2" , "20.0" , "0"} ,
			{"49", "Q_82_LR/B", "1", "0", "4", "7.0" , "19.0" , "23"} ,
			{"50", "R_83_LR/C", "1", "1", "4", "6.0" , "17.7" , "46"} ,
			{"51", "S_84_LR/D", "1", "3", "4", "5.4" , "15.8" , "68"} ,
			{"52", "T_85_LR/E", "1", "3", "4", "5.0" , "14.0" , "90"} ,
	} ; 
	
	/**
	 * Loads the label arrays before any label getter can run, and starts at the first tooth.
	 */
	public ToothTable ( Context context ) { 
		this.context = context ;
		notationOptions = context.getResources().getStringArray(R.array.options_notation) ;
		dentitionOptions = context.getResources().getStringArray(R.array.options_dentition) ;
		typeOptions = context.getResources().getStringArray(R.array.options_type_teeth) ;
		locationOptions = context.getResources().getStringArray(R.array.options_location) ;
		notationIndex = DateUtils.getNotation(context);
		this.setPosition(ToothTable.DEFAULT_POSITION);
	}
	
	/**
	 * Same setup, but the given position is clamped, so ToothTable(context, 0) selects row 1.
	 */
	public ToothTable( Context context, int position ) { 

		this.context = context ;
		notationOptions = context.getResources().getStringArray(R.array.options_notation) ;
		dentitionOptions = context.getResources().getStringArray(R.array.options_dentition) ;
		typeOptions = context.getResources().getStringArray(R.array.options_type_teeth) ;
		locationOptions = context.getResources().getStringArray(R.array.options_location) ;
		notationIndex = DateUtils.getNotation(context);
		this.setPosition(position);
	}	
	
	public int getPosition() {
		return position ;
	}
	
	public String getColumnValue ( ToothColumn column ) {
		// Returns the raw cell text without parsing, e.g. "12.0" for Y at position 1.
		return toothTable [ position - 1 ] [ column.ordinal() ] ; 
	}
	
	public void selectPosition (int position ) {
		this.setPosition(position);
	}
	
	public void setNotation (NotationType notation) {
		// Overrides the value read from DateUtils.getNotation for later getNotation and
		// getNotationName calls on this instance.
		notationIndex = notation.ordinal() ;
	}
	
	public String getId () {
		// Returns the two-digit row id, "01" through "52".
		return toothTable [ position - 1 ] [ ToothColumn.ID.ordinal() ] ; 
	}
	
	public void setPosition ( int position ) {
		// Assigns first and then clamps, so 0 becomes 1 and 60 becomes 52.
		this.position = position ;
		if ( position < ToothTable.MIN_POSITION ) 
			this.position = ToothTable.MIN_POSITION ;

		if ( position > ToothTable.MAX_POSITION ) 
			this.position = ToothTable.MAX_POSITION ;
	}
	
	public String getNotation() {
		// At position 1, index 1 gives "18" and index 2 gives "UR/8"; an index outside 0..2 throws
		// ArrayIndexOutOfBoundsException.
		return toothTable [ position - 1 ] [ ToothColumn.NOTATION.ordinal() ].split("_")[notationIndex] ; 
	}
	
	public String getNotationLabel() {
		String notation = getNotation() ;
		// Keeps only the part after the slash, so "UR/8" becomes "8"; the first two notations have
		// no slash and come back whole.
		if ( notation.contains("/") )
			notation = notation.split("/")[1] ;

		return notation ; 
	}
	
	public String getDentition() {
		// The code is "0" or "1" and is used directly as an index into dentitionOptions.
		int i_dentition = Integer.parseInt( toothTable [ position - 1 ] [ ToothColumn.DENTITION.ordinal() ]) ;
		return dentitionOptions [ i_dentition ] ;
	}

	public String getToothType() {
		int i_type = Integer.parseInt( toothTable [ position - 1 ] [ ToothColumn.TYPE.ordinal() ]) ;
		return typeOptions [ i_type ] ; 
	}

	public String getLocation() {
		int i_loc = Integer.parseInt( toothTable [ position - 1 ] [ ToothColumn.LOCATION.ordinal() ]) ;
		// LOCATION codes are 1..4, so locationOptions[0] is never selected by this table.
		return locationOptions [ i_loc ] ; 
	}
	
	public double getX() {
		// Parsed on each call, since the table stores numbers as text.
		return Double.parseDouble(toothTable [ position - 1 ] [ ToothColumn.X.ordinal() ] ) ; 
	}

	public double getY() {
		return Double.parseDouble(toothTable [ position - 1 ] [ ToothColumn.Y.ordinal() ] ) ; 
	}
	
	public int getRotation() {
		// Upper permanent rows run 270, 283, 296 … 360, then 0, 13 … 90, in steps of 13; deciduous
		// rows use steps of 22 or 23.
		return Integer.parseInt(toothTable [ position - 1 ] [ ToothColumn.ROTATION.ordinal() ] ) ; 
	}
	
	public String getNotationName() {
		// Uses the same index as getNotation to pick the resource label.
		return notationOptions[notationIndex] ;
	}
}

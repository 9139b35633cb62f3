/*
 * Keeps the chart marks of one tooth as a 14-character string, where each position belongs to the
 * ChartSurface constant of the same ordinal and holds a one-letter MarkValue code. Every setter
 * goes through setMark(ChartSurface, String). That method passes the first character through
 * DateUtils.toUpper, checks it with isValidMark and rewrites only that character, so a rejected
 * mark leaves the string unchanged. Getters read single characters back, and the boolean accessors
 * compare them with the "A" code. normalizeValue and normalizeMark turn codes into hex colors
 * through MarkValue.
 */
package com.cyvenia.DentalRecord.dental;

import android.annotation.SuppressLint;

import com.cyvenia.DentalRecord.database.DateUtils;

@SuppressLint("RtlHardcoded") 
public class ToothChart {
	
	// Condition options
	public enum MarkValue {
		/**
		 * The ordinal of each constant is the index into the code and color arrays below, so RED
		 * is "R" and "#FF1A00" and AFIRMATIVE is "A"; reordering constants changes which letter
		 * each one writes.
		 */
		RED,
		BLUE,
		YELLOW,
		VIOLET,
		GREEN,
		ORANGE,
		WHITE,
		NEGATIVE, 
		AFIRMATIVE ;
		
		/**
		 * Clamps instead of failing, so codeAt(-3) returns "R" and codeAt(20) returns "A".
		 */
		public static String codeAt ( int position ) {
			// one code per constant, in declaration order
			String [] codes = { "R", "B", "Y", "V", "G", "O", "W", "-", "A" } ;
			if ( position < MarkValue.RED.ordinal() )
				position = MarkValue.RED.ordinal() ;
			if ( position > MarkValue.AFIRMATIVE.ordinal() )
				position = MarkValue.AFIRMATIVE.ordinal() ;

			return codes [ position ] ;
		}
		
		/**
		 * Linear search of the code table; an unknown code, "-" and "A" all yield the empty
		 * string, so callers cannot tell an unknown code from a flag code.
		 */
		public static String colorForCode ( String code ) {
			String [] codes = { "R", "B", "Y", "V", "G", "O", "W", "-", "A" } ;
			String [] colors = { "#FF1A00", "#7DBDD5", "#FFEB3B", "#CE93D8", "#91d100", "#FF981D", "#FFFFFF", "", "" } ;
			for ( int i = 0 ; i < codes.length ; i ++ )
				if ( codes [ i ].equals(code) )
					return colors [ i ]  ;
			return "" ; 
		}
		
		/**
		 * Clamped like codeAt, so a negative position gives red's color and anything above 8 gives
		 * the empty string.
		 */
		public static String colorAt ( int position ) {
			// one color per constant, in declaration order; NEGATIVE and AFIRMATIVE have none
			String [] colors = { "#FF1A00", "#7DBDD5", "#FFEB3B", "#CE93D8", "#91d100", "#FF981D", "#FFFFFF", "", "" } ;
			if ( position < MarkValue.RED.ordinal() )
				position = MarkValue.RED.ordinal() ;

			if ( position > MarkValue.AFIRMATIVE.ordinal() )
				position = MarkValue.AFIRMATIVE.ordinal() ;
						
			return colors [ position ] ;
		}

	};

	
 	// Marks of tooth
	public enum ChartSurface {
			/**
			 * The ordinal is the character index in the marks string: 0..8 (TOP to BREAK) take
			 * color codes, 9..12 (PF to EVALRX) take only "A" or "-", and 13 (EXTRA) takes any
			 * character, as isValidMark enforces.
			 */
			TOP,
			RIGHT,
			BOTTOM,
			LEFT,
			CENTER,
			CIRCLE,
			CROSS,
			BAR,
			BREAK,
			PF,
			ENDODONCY,
			RX,
			EVALRX,
			EXTRA ;
		
		/**
		 * Clamps to 0..13, so nameAt(-1) returns "TOP" and nameAt(99) returns "EXTRA".
		 */
		public static String nameAt( int position ) {
			String [] section_names = { "TOP", "RIGHT", "BOTTOM", "LEFT", "CENTER", "CIRCLE", "CROSS", "BAR", "BREAK", "PF",
					"ENDODONCY", "RX", "EVALRX", "EXTRA" } ;
			if ( position < ChartSurface.TOP.ordinal() )
				position = ChartSurface.TOP.ordinal() ;
			if ( position > ChartSurface.EXTRA.ordinal() )
				position = ChartSurface.EXTRA.ordinal() ;
			return section_names[ position ] ;
		}
		
		public static int indexOf ( String text ) {
			// Matching ignores surrounding blanks and uses the DateUtils.toUpper result; a null
			// argument fails on trim with NullPointerException.
			text = DateUtils.toUpper ( text.trim() ) ;
			String [] section_names = { "TOP", "RIGHT", "BOTTOM", "LEFT", "CENTER", "CIRCLE", "CROSS", "BAR", "BREAK", "PF",
					"ENDODONCY", "RX", "EVALRX", "EXTRA" } ;
			// The bound LAST_INDEX is EXTRA's ordinal, so adding a surface means updating this
			// bound and both name arrays.
			for ( int i = 0 ; i <= LAST_INDEX ; i ++ )
				if ( text.equals ( section_names [ i ] ) )
					return i ; 

			// Unmatched text falls back to 0, the same index as "TOP", so an unknown name cannot
			// be told apart from TOP.
			return 0 ;
		}
	};
	
	
	/**
	 * One dash per surface; "-" is the NEGATIVE code, so every color surface is unmarked and every
	 * flag is off.
	 */
	public static final String BLANK_MARKS = "--------------"  ;
	public static final int FIRST_INDEX = 0 ; // index of the first mark
	public static final int LAST_INDEX = 13 ; // index of the last mark
	/**
	 * Evaluates to 8; isBlank scans only indices 0 through this value.
	 */
	public static final int BREAK_INDEX = ChartSurface.BREAK.ordinal() ; // index of the last surface (color) mark
	
	
	
	/**
	 * Always exactly 14 characters: it starts as BLANK_MARKS, setMark replaces one character in
	 * place, setMarks keeps the first 14 characters and clear restores the blank string.
	 */
	private String marks = ToothChart.BLANK_MARKS ;

	public String getMarks ( ) {
		return this.marks ;
	}
	
	public String getMark ( ChartSurface position ){
		// Turns the single char into a one-character String so it can be compared with MarkValue
		// codes.
		return marks.charAt( position.ordinal() ) + "" ; 
	}
	
	public void setMark ( ChartSurface position, MarkValue mark ) {
		// Converts to the code letter so enum input gets the same validation as string input.
		this.setMark(position, MarkValue.codeAt( mark.ordinal() ) ) ;
	}
	
	public void setMark ( ChartSurface position, String mark ) {
		
		// Only the first character is used; an empty string throws StringIndexOutOfBoundsException
		// here and null throws NullPointerException.
		mark = DateUtils.toUpper(mark.substring(0, 1)) ;
		
		// A mark not allowed for the surface is dropped silently, e.g. "A" on TOP or "R" on PF
		// leaves marks unchanged.
		if ( isValidMark ( position, mark ) ) {  
			// Strings are immutable, so the character is swapped in a char copy and the string
			// rebuilt.
			char [] arr = marks.toCharArray() ;
			arr [ position.ordinal() ] = mark.charAt(0) ;
			marks = String.valueOf(arr) ;
		}
	}
	
	
	public void setTop(String mark){
		setMark(ChartSurface.TOP, mark) ;
	}

	public void setTop(MarkValue mark) {
		this.setMark(ChartSurface.TOP, MarkValue.codeAt(mark.ordinal())); 
	}

	public void setRight(String mark){
		setMark(ChartSurface.RIGHT, mark) ;
	}
	
	public void setRight(MarkValue mark){
		this.setMark(ChartSurface.RIGHT, MarkValue.codeAt(mark.ordinal())); 
	}

	public void setExtra(String text) {
		// EXTRA accepts any character, so whatever first character text has is stored after
		// DateUtils.toUpper.
		this.setMark(ChartSurface.EXTRA, text) ; 
	}
	
	public void setBottom(String mark){
		setMark(ChartSurface.BOTTOM, mark) ;
	}
	
	public void setBottom(MarkValue mark){
		this.setMark(ChartSurface.BOTTOM, MarkValue.codeAt(mark.ordinal())); 
	}
	
	public void setLeft(String mark){
		setMark(ChartSurface.LEFT, mark) ;
	}	
	
	public void setLeft(MarkValue mark){
		this.setMark(ChartSurface.LEFT, MarkValue.codeAt(mark.ordinal())); 
	}	
	
	public void setCenter(String mark){
		setMark(ChartSurface.CENTER, mark) ;
	}	

	public void setCenter(MarkValue mark){
		this.setMark(ChartSurface.CENTER, MarkValue.codeAt(mark.ordinal())); 
	}	

	public void setCircle(String mark){
		setMark(ChartSurface.CIRCLE, mark) ;
	}
	
	public void setCircle(MarkValue mark){
		this.setMark(ChartSurface.CIRCLE, MarkValue.codeAt(mark.ordinal())); 
	}

	public void setCross(String mark){
		setMark(ChartSurface.CROSS, mark) ;
	}	
	
	public void setCross(MarkValue mark){
		this.setMark(ChartSurface.CROSS, MarkValue.codeAt(mark.ordinal())); 
		
	}

	
	public void setBar(String mark){
		setMark(ChartSurface.BAR, mark) ;
	}
	
	public void setBar(MarkValue mark){
		this.setMark(ChartSurface.BAR, MarkValue.codeAt(mark.ordinal())); 
		
	}

	public void setBreak(String mark){
		setMark(ChartSurface.BREAK, mark) ;
	}
	
	public void setBreak(MarkValue mark){
		this.setMark(ChartSurface.BREAK, MarkValue.codeAt(mark.ordinal())); 
		
	}

	/***
	 *  Here Start methods to manipulate RX and endodonchy
	 *   
	 ***/
	public void setPf(boolean marked){ 
		// Flag surfaces store "A" when set and "-" when cleared; the other flag setters below
		// follow the same rule.
		this.setMark(ChartSurface.PF, marked ? MarkValue.AFIRMATIVE : MarkValue.NEGATIVE); 
		
	}
	
	public void setEvalRx(boolean marked){ 
		this.setMark(ChartSurface.EVALRX, marked ? MarkValue.AFIRMATIVE : MarkValue.NEGATIVE); 
	}

	public void setEndodonchy(boolean marked){ 
		this.setMark(ChartSurface.ENDODONCY, marked ? MarkValue.AFIRMATIVE : MarkValue.NEGATIVE); 
	}
	
	public void setRx(boolean marked){ 
		this.setMark(ChartSurface.RX, marked ? MarkValue.AFIRMATIVE : MarkValue.NEGATIVE); 
	}


	
	public void setMarks(String newMarks){
		// Null or empty input resets to the blank chart.
		if ( newMarks == null || newMarks.equals("") )
			newMarks = ToothChart.BLANK_MARKS ;

		// Keeps the first 14 characters without validating them; a non-empty string shorter than
		// 14 makes substring throw StringIndexOutOfBoundsException.
		marks = newMarks.substring(0, 14) ;
	}

	
	/**
	 * GETTERS
	 * 
	 * */
	public String getTop() {
		return this.getMark( ChartSurface.TOP ) ;
	}
	
	public String getRight() {
		return this.getMark( ChartSurface.RIGHT ) ;
	}
	
	public String getBottom (){
		return this.getMark( ChartSurface.BOTTOM ) ;
	}
	
	public String getLeft (){
		return this.getMark( ChartSurface.LEFT );
	}
	
	public String getCenter (){
		return this.getMark( ChartSurface.CENTER );
	}
	
	public String getCircle (){
		return this.getMark( ChartSurface.CIRCLE );
	}
	
	public String getCross ( ) {
		return this.getMark( ChartSurface.CROSS );
	}
	
	public String getBar ( ) {
		return this.getMark( ChartSurface.BAR );
	}
	
	public String getBreak ( ) {
		return this.getMark( ChartSurface.BREAK );
	}
	
	public boolean isPf () { 
		// True only when the stored character is "A"; "-" or any other character reads as false.
		return this.getMark( ChartSurface.PF ).equals( MarkValue.codeAt( MarkValue.AFIRMATIVE.ordinal() ) ) ;
	}	
	
	public boolean isEvalRx() { 
		return this.getMark( ChartSurface.EVALRX ).equals( MarkValue.codeAt( MarkValue.AFIRMATIVE.ordinal() ) ) ;
	}
	
	public boolean isEndodonchy() { 
		return this.getMark( ChartSurface.ENDODONCY ).equals( MarkValue.codeAt( MarkValue.AFIRMATIVE.ordinal() ) ) ;
	}
	
	public boolean isRx () { 
		return this.getMark( ChartSurface.RX ).equals( MarkValue.codeAt( MarkValue.AFIRMATIVE.ordinal() ) ) ;
	}
	
	public String getExtra() {
		return this.getMark( ChartSurface.EXTRA );
	}

	
	/**
	 * Empty input returns "" directly; otherwise the color comes from colorForCode, which also
	 * yields "" for "-", "A" and unknown codes.
	 */
	public String normalizeValue(String mark) {

		if ( (mark.length() > 0 && mark != MarkValue.codeAt(MarkValue.NEGATIVE.ordinal())) )
			return MarkValue.colorForCode(mark);  

		return "" ;
	}	
	
	/**
	 * Like normalizeValue but also maps "W" to "", so "R" yields "#FF1A00" while "W" and "-" yield
	 * "".
	 */
	public String normalizeMark(String code) {

		if ( code.length() > 0 && !code.equals(MarkValue.codeAt(MarkValue.NEGATIVE.ordinal()) ) 
				&&  !code.equals( MarkValue.codeAt(MarkValue.WHITE.ordinal() ) ) )
			return MarkValue.colorForCode(code); 

		return "" ;
	}
	
	/**
	 * Expects an uppercase mark: setMark uppercases before calling, but a direct call with "r" on
	 * TOP returns false; an empty mark throws on substring.
	 */
	public boolean isValidMark (ChartSurface position, String mark ) {

		boolean canMark = true ;
		
		mark = mark.substring(0,1) ;
		
		// Surfaces 0..8 (TOP to BREAK) accept the seven color codes or "-" to clear; ordinals
		// 9..12 accept only "A" or "-".
		if ( ! (position.ordinal() >= ChartSurface.TOP.ordinal() && position.ordinal() <= ChartSurface.BREAK.ordinal()) ) {   

			// surfaces after EVALRX accept any mark
			if ( ! (position.ordinal() >= ChartSurface.PF.ordinal() && position.ordinal() <= ChartSurface.EVALRX.ordinal()) ) {
				if ( position.ordinal() >= ChartSurface.EXTRA.ordinal() )
					canMark = true ;
			}
			else 
				canMark = "A-".contains(mark) ;
		}
		else 
			canMark = "RBYVGOW-".contains(mark) ;
			
		return canMark ; 
	}
	
	public boolean isBlank() { 
		// Only the color surfaces 0..8 are checked, and "W" counts as empty like "-", so a tooth
		// with only white marks, or with only the Rx flags set, is still blank.
		for ( int i = FIRST_INDEX ; i <= BREAK_INDEX ; i++ )
			if ( !( marks.charAt(i) == "-".charAt(0)
					|| marks.charAt(i) == "W".charAt(0)) )
				return false  ;

		return true ; 
	}

	public void clear () { 
		// Resets the flags and EXTRA as well as the color surfaces.
		this.marks = ToothChart.BLANK_MARKS ;
	}
	
}

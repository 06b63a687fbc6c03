/*
 * Checks a name against a fixed set of allowed characters: ASCII letters, digits, space, and the
 * symbols . @ - ( ) , % ! # $ * +. Each allowed character increments a counter, and the result is
 * true only when every character was counted.
 */
package com.welvaRix;

public class Static {

/**
 * An empty string returns true, because the loop never runs and 0 equals 0. For "Ann 2", each of
 * the five characters matches a case, the counter reaches 5, and the final check succeeds. For
 * "A_b", the underscore reaches default with a counter of 1 against a length of 3, so it returns
 * false at once. A null argument throws on length().
 */
public static boolean validateTextField(String nameToValidate){
	int counter = 0;
	char temp;
	// Characters are compared one char at a time, so non-ASCII letters, tabs and any punctuation
	// not listed fall through to default.
	for(int i = 0; i < nameToValidate.length(); i++){
	    		temp = nameToValidate.charAt(i);
	    		switch(temp){
	    		case 'a':
	    			counter++;
	    			break;
	    		case 'b':
	    			counter++;
	    			break;
	    		case 'c':
	    			counter++;
	    			break;
	    		case 'd':
	    			counter++;
	    			break;
	    		case 'e':
	    			counter++;
	    			break;
	    		case 'f':
	    			counter++;
	    			break;
	    		case 'g':
	    			counter++;
	    			break;
	    		case 'h':
	    			counter++;
	    			break;
	    		case 'i':
	    			counter++;
	    			break;
	    		case 'j':
	    			counter++;
	    			break;
	    		case 'k':
	    			counter++;
	    			break;
	    		case 'l':
	    			counter++;
	    			break;
	    		case 'm':
	    			counter++;
	    			break;
	    		case 'n':
	    			counter++;
	    			break;
	    		case 'o':
	    			counter++;
	    			break;
	    		case 'p':
	    			counter++;
	    			break;
	    		case 'q':
	    			counter++;
	    			break;
	    		case 'r':
	    			counter++;
	    			break;
	    		case 's':
	    			counter++;
	    			break;
	    		case 't':
	    			counter++;
	    			break;
	    		case 'u':
	    			counter++;
	    			break;
	    		case 'v':
	    			counter++;
	    			break;
	    		case 'w':
	    			counter++;
	    			break;
	    		case 'x':
	    			counter++;
	    			break;
	    		case 'y':
	    			counter++;
	    			break;
	    		case 'z':
	    			counter++;
	    			break;
	    		case 'A':
	    			counter++;
	    			break;
	    		case 'B':
	    			counter++;
	    			break;
	    		case 'C':
	    			counter++;
	    			break;
	    		case 'D':
	    			counter++;
	    			break;
	    		case 'E':
	    			counter++;
	    			break;
	    		case 'F':
	    			counter++;
	    			break;
	    		case 'G':
	    			counter++;
	    			break;
	    		case 'H':
	    			counter++;
	    			break;
	    		case 'I':
	    			counter++;
	    			break;
	    		case 'J':
	    			counter++;
	    			break;
	    		case 'K':
	    			counter++;
	    			break;
	    		case 'L':
	    			counter++;
	    			break;
	    		case 'M':
	    			counter++;
	    			break;
	    		case 'N':
	    			counter++;
	    			break;
	    		case 'O':
	    			counter++;
	    			break;
	    		case 'P':
	    			counter++;
	    			break;
	    		case 'Q':
	    			counter++;
	    			break;
	    		case 'R':
	    			counter++;
	    			break;
	    		case 'S':
	    			counter++;
	    			break;
	    		case 'T':
	    			counter++;
	    			break;
	    		case 'U':
	    			counter++;
	    			break;
	    		case 'V':
	    			counter++;
	    			break;
	    		case 'W':
	    			counter++;
	    			break;
	    		case 'X':
	    			counter++;
	    			break;
	    		case 'Y':
	    			counter++;
	    			break;
	    		case 'Z':
	    			counter++;
	    			break;
	    		case '.':
	    			 counter++;
	    			break;
	    		case '@':
	    			 counter++;
	    			break;
	    		case '-':
	    			 counter++;
	    			break;
	    		case '(':
	    			 counter++;
	    			break;
	    		case ')':
	    			 counter++;
	    			break;
	    		case ' ':
	    			counter++;
	    			break;
	    		case ',':
	    			counter++;
	    			break;
	    		case '%':
	    			counter++;
	    			break;
	    		case '!':
	    			 counter++;
		    		break;
	    		case '#':
	    			 counter++;
		    		break;
	    		case '$':
	    			 counter++;
		    		break;
	    		case '*':
	    			 counter++;
		    		break;
	    		case '+':
	    			 counter++;
		    		break; 
	    		case '0':
	    			counter++;
	    			break;
	    		case '1':
	    			counter++;
	    			break;
	    		case '2':
	    			counter++;
	    			break;
	    		case '3':
	    			counter++;
	    			break;
	    		case '4':
	    			counter++;
	    			break;
	    		case '5':
	    			counter++;
	    			break;
	    		case '6':
	    			counter++;
	    			break;
	    		case '7':
	    			counter++;
	    			break;
	    		case '8':
	    			counter++;
	    			break;
	    		case '9':
	    			counter++;
	    			break;	    			
	    		default:
	    			// When default is reached, the counter equals the index of the current
	    			// character, which is less than the length. Any character outside the cases
	    			// therefore returns false immediately, and the rest of the string is not
	    			// scanned.
	    			if(counter == nameToValidate.length()) return true;
	    	        else return false;
	    			
	    		}
	    	}
	        // Reached only when every character matched a case, so the counter equals the length
	        // here.
	        if(counter == nameToValidate.length()) return true;
	        else return false;
	}

}

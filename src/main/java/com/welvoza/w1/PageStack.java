/*
 * Keeps up to 20 page numbers, newest first, with -1 marking empty slots. push shifts the entries
 * down, dropping the oldest, and skips a page equal to the top; pop returns the top, or -1 when
 * the stack is empty.
 */
package com.welvoza.w1;

import android.util.Log;

public class PageStack {
    private static final String TAG = "Stack";
    private static final int STACK_MAX = 20;

    /**
     * The array is static, so all instances share it and each constructor call resets it.
     */
    private static int stack[];
    
    public PageStack(){
        stack = new int[STACK_MAX];
        for(int si = 0;si < STACK_MAX;si ++ ){
            stack[si] = -1; 
        }
    }

    private void dump( String m ){
    	boolean debug = false;
    	if(debug){
    		for(int ii = 0 ; ii < STACK_MAX ; ii ++ ){
    			Log.w( TAG , "%% " + m + " dump(" + ii + ")=" + stack[ii] );
    		}
    	}
    }
    
    public int pop(){
        int page = stack[0];
        dump("popする前");
       	System.arraycopy( stack, 1, stack, 0, STACK_MAX-1 );
        stack[STACK_MAX-1] = -1;
        return(page);
    }

    public void push( int page ){
        if( page != stack[0] ){
        	System.arraycopy( stack, 0, stack, 1, STACK_MAX-1 );
         	stack[0] = page;
        	dump("追加したあと");
        }
    }
}

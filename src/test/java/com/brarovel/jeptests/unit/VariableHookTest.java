/*
 * Checks the hook store on Variable objects: values attached under HookKey objects can be read
 * back, replaced, removed and counted through hookKeys(). Each test creates a fresh variable from
 * the factory, sets hooks with setHook, and then compares getHook results and the key-set size.
 * Several tests rely on getHook returning null for a key that was never set or has been removed.
 */
package com.brarovel.jeptests.unit;

import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.parser.Node.HookKey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import org.junit.jupiter.api.Test;

public class VariableHookTest {

    final VariableFactory vf = new VariableFactory();
    /**
     * Three anonymous subclasses give three distinct key objects, so the tests tell hooks apart by
     * which key object is used, not by any value inside it.
     */
    final HookKey key1 = new HookKey() {
        private static final long serialVersionUID = 301L;        
    };
    final HookKey key2 = new HookKey() {
        private static final long serialVersionUID = 301L;        
    };
    final HookKey key3 = new HookKey() {
        private static final long serialVersionUID = 301L;        
    };

    
    @Test
    public void set_of_hooks_is_initially_empty() {
        Variable x =  vf.createVariable("x");
        assertTrue(x.hookKeys().isEmpty());
    }
    
    @Test
    public void getting_an_unset_HookKey_returns_null() {
        // check if works if not set
        Object hk1 = vf.createVariable("x").getHook(key1);
        // A key that was never set reads as null rather than throwing.
        assertNull(hk1);
    }
    
    @Test
    public void setting_and_getting_a_HookKey_returns_same_value() {
        Variable x =  vf.createVariable("x");
        Integer a = 5;
        x.setHook(key1, a);
        Object hk = x.getHook(key1);
        assertEquals(a, hk);
        // One setHook call leaves exactly one key in the set that hookKeys reports.
        assertEquals(1, x.hookKeys().size());
    }
    
    @Test
    public void changing_a_hook_returns_same_value() {
        Variable x =  vf.createVariable("x");
        Integer a = 5;
        Integer b = 7;
        x.setHook(key1, a);
        Object hk = x.getHook(key1);
        assertEquals(a, hk);
        // Setting the same key again replaces its value, so getHook now gives 7 instead of 5.
        x.setHook(key1,b);
        assertEquals(b,x.getHook(key1));
    }
    
    @Test
    public void setting_and_getting_two_hooks_returns_same_value() {
        Variable x = vf.createVariable("x");
        Integer a = 5;
        Integer b = 7;
        x.setHook(key1, a);
        x.setHook(key2, b);
        Object hk1 = x.getHook(key1);
        Object hk2 = x.getHook(key2);
        assertEquals(a, hk1);
        assertEquals(b, hk2);
        // Two different keys are kept side by side, each with its own value (5 and 7), and both
        // count.
        assertEquals(2, x.hookKeys().size());
    }
        
    @Test
    public void setting__and_removing_a_hook_returns_null() {
        Variable x = vf.createVariable("x");
        Integer a = 5;
        x.setHook(key1, a);
        Object hk = x.getHook(key1);
        assertEquals(a, hk);
        x.removeHook(key1);
        hk = x.getHook(key1);
        assertNull(hk);
        // Removal takes away both the value and the key, so the key set is empty again.
        assertTrue(x.hookKeys().isEmpty());
    }
    
    @Test
    public void setting_and_removing_and_setting_same_hook() {
        Variable x = vf.createVariable("x");
        Integer a = 5;
        Integer b = 7;
        x.setHook(key1, a);
        Object hk = x.getHook(key1);
        assertEquals(a, hk);
        x.removeHook(key1);
        // A removed key can be set again, and its new value 7 is what getHook returns.
        x.setHook(key1, b);
        assertEquals(b, x.getHook(key1));
    }
  
    @Test
    public void setting_and_removing_and_setting_different_hook() {
        Variable x = vf.createVariable("x");
        Integer a = 5;
        Integer b = 7;
        x.setHook(key1, a);
        Object hk = x.getHook(key1);
        assertEquals(a, hk);
        x.removeHook(key1);
        hk = x.getHook(key1);
        assertNull(hk);
        x.setHook(key2, b);
        hk = x.getHook(key2);
        assertEquals(b, hk);
        // Only key2 remains, so the count is 1 even though key1 was used earlier.
        assertEquals(1, x.hookKeys().size());
    }
    
    @Test
    public void setting_two_hooks_and_removing_one() {
        Variable x = vf.createVariable("x");
        Integer a = 5;
        Integer b = 7;
        x.setHook(key1, a);
        Object hk = x.getHook(key1);
        assertEquals(a, hk);
        x.setHook(key2, b);
        x.removeHook(key1);
        hk = x.getHook(key1);
        assertNull(hk);
        assertEquals(b, x.getHook(key2));
        // Removing key1 must not touch key2, which still holds 7.
        assertEquals(1, x.hookKeys().size());
    }

    @Test
    public void setting_the_hooks_and_removing__middle_one() {
        Variable x = vf.createVariable("x");
        Integer a = 5;
        Integer b = 7;
        Integer c = 11;
        x.setHook(key1, a);
        x.setHook(key2, b);
        x.setHook(key3,c);
        // Removing the middle of three keys must leave the first and last values (5 and 11) in
        // place, with two keys left.
        x.removeHook(key2);
        assertEquals(a, x.getHook(key1));
        assertNull(x.getHook(key2));
        assertEquals(c, x.getHook(key3));
        assertEquals(2, x.hookKeys().size());
    }
   

}

/*
 * Checks that BigDecMul multiplies more than two BigDecimal arguments. Each test runs the multiply
 * two ways: through eval on an array, and through run on a stack. The second test also fixes the
 * scale of the result.
 */
package com.brarovel.jeptests.unit.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.bigdecimal.functions.BigDecAdd;
import com.brarovel.jep.bigdecimal.functions.BigDecMul;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Stack;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("big-decimals")
public class BigDecMulTest {
    /**
     * If environment variable DO_NOT_PRINT_TESTS is set, verbose
     * printing is switched off.
     */
    public static final boolean PRINT_RESULTS = (System.getenv("DO_NOT_PRINT_TESTS")==null);

    BigDecAdd pfmc;

    @Test
    public void testMultipleArgs() throws EvaluationException {
        BigDecMul mul = new BigDecMul(MathContext.DECIMAL32);
        Object[] args = new Object[]{new BigDecimal("1"), new BigDecimal("2"), new BigDecimal("3")};

        Object value = mul.eval(args);
        // BigDecimal equals also compares scale, so the expected "6" has scale 0. The seven digits
        // of DECIMAL32 hold the product 1×2×3 exactly.
        Assertions.assertEquals(new BigDecimal("6"), value);

        Stack<Object> stack = new Stack<>();
        stack.addAll(Arrays.asList(args));
        // run takes its argument count from this setter. The test asserts the stack is empty after
        // one pop, so all three pushed values must be consumed and replaced by the single product.
        mul.setCurNumberOfParameters(3);
        mul.run(stack);
        Object res = stack.pop();
        Assertions.assertTrue(stack.isEmpty());
        Assertions.assertEquals(new BigDecimal("6"), res);
    }

    @Test
    public void testMultipleArgsWithScale() throws EvaluationException {
        // A precision of 0 means unlimited precision, so the product is exact. Only the scale of 2
        // given to the constructor differs from the first test, giving 6.00 rather than 6.
        MathContext mc = new MathContext(0, RoundingMode.HALF_EVEN);
        BigDecMul mul = new BigDecMul(mc, 2);
        Object[] args = new Object[]{new BigDecimal("1"), new BigDecimal("2"), new BigDecimal("3")};

        Object value = mul.eval(args);
        Assertions.assertEquals(new BigDecimal("6.00"), value);

        BigDecimal smallish = new BigDecimal("0.001");
        BigDecimal largish = new BigDecimal("1000");

        // args is reassigned here so that the stack run below multiplies these same four values.
        args = new Object[]{smallish, smallish, largish, largish};

        value = mul.eval(args);
        // 0.001 × 0.001 × 1000 × 1000 is exactly 1, and the scale of 2 makes the expected value
        // 1.00.
        Assertions.assertEquals(new BigDecimal("1.00"), value);

        Stack<Object> stack = new Stack<>();
        stack.addAll(Arrays.asList(args));
        mul.setCurNumberOfParameters(4);
        mul.run(stack);
        Object res = stack.pop();
        Assertions.assertTrue(stack.isEmpty());
        Assertions.assertEquals(new BigDecimal("1.00"), res);
    }
}

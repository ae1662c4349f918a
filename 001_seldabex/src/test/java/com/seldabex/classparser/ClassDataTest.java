/*
 * Runs the class-file parser on the bytes javac produced for the nested Sample class, loaded as a
 * resource next to this test. One test checks the class name, parameter types and decoded
 * instructions. Another writes the class back byte for byte, then again with an added attribute
 * that a fresh loader must accept. A third round-trips a single long UTF-8 constant.
 */
package com.seldabex.classparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The class-file parser on a class javac compiled: read, decode its code, write it back. */
public class ClassDataTest {

    /** Compiled with a sparse switch (negative and large keys) and a lambda (invokedynamic). */
    static class Sample {
        static int pick(int k, String[] names) {
            switch (k) {
                case -1: return 1;
                case 7: return 2;
                case 100000: return 3;
            }
            Runnable r = () -> { };
            r.run();
            return names.length;
        }
    }

    private static byte[] sampleBytes() throws Exception {
        // A nested class is stored as Outer$Inner.class beside its outer class on the classpath.
        InputStream in = Sample.class.getResourceAsStream("ClassDataTest$Sample.class");
        try { return in.readAllBytes(); } finally { in.close(); }
    }

    private static ClassData parse(byte[] bytes) throws Exception {
        return new ClassData(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    @Test
    public void parsesNamesParametersAndInstructions() throws Exception {
        ClassData cd = parse(sampleBytes());
        assertEquals("com/seldabex/classparser/ClassDataTest$Sample", cd.getFullClassName());
        MethodInfo pick = null;
        for (MethodInfo m : cd.getMethods())
            if (m.getName().equals("pick")) pick = m;

        Vector types = new Vector();
        // The result is the parameter count, while types is filled with the simple type names
        // checked on the next line.
        assertEquals(2, pick.getParameters(new StringBuffer(), types, null));
        assertEquals(Arrays.asList("int", "String[]"), types);
        assertEquals("int", pick.getReturnValue());

        byte[] code = pick.getCode().getBytes();
        Vector instructions = pick.getCode().getInstructions();
        Instruction lookup = null;
        for (int i = 0; i < instructions.size(); i++)
            if (((Instruction) instructions.get(i)).opcode == Opcodes.LOOKUPSWITCH)
                lookup = (Instruction) instructions.get(i);
        // default offset, npairs, then (key, offset) pairs sorted by key
        assertEquals(3, lookup.parameters.get(1));
        assertEquals(-1, lookup.parameters.get(2));
        assertEquals(7, lookup.parameters.get(4));
        assertEquals(100000, lookup.parameters.get(6));
        // decoding stayed in step to the end: the last instruction is the one-byte ireturn
        Instruction last = (Instruction) instructions.lastElement();
        assertEquals(Opcodes.IRETURN, last.opcode);
        // This holds only if every earlier instruction was given its right length, including the
        // padded lookupswitch.
        assertEquals(code.length - 1, last.pc);
    }

    @Test
    public void writesTheClassBackAndAddsADebugAttribute() throws Exception {
        byte[] bytes = sampleBytes();
        ClassData cd = parse(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cd.toClassFile(new DataOutputStream(out));
        // An unchanged parse must write back identical bytes.
        assertArrayEquals(bytes, out.toByteArray());

        // as the JSP compiler adds its source map to a compiled page
        byte[] name = "SourceDebugExtension".getBytes("UTF8");
        cd.addConstantPoolEntry(new ConstantPoolInfo((byte) ConstantPoolInfo.CONSTANT_Utf8, (short) name.length, name));
        byte[] smap = "SMAP\nSample.java\nJSP\n*E\n".getBytes("UTF8");
        // The new Utf8 entry is the last in the pool, so its index is getConstantPoolCount() - 1,
        // used here as the attribute's name index.
        cd.addAttribute(new AttributeInfo(cd, (short) (cd.getConstantPoolCount() - 1), smap.length, smap));
        out.reset();
        cd.toClassFile(new DataOutputStream(out));

        // defineClass checks the class-file format, so wrong counts or lengths in the rewritten
        // bytes make it throw.
        Class c = new Loader().define(out.toByteArray());
        assertEquals(Sample.class.getName(), c.getName());
    }

    @Test
    public void readsAUtf8ConstantLongerThan32767Bytes() throws Exception {
        // 40000 is above 32767, so (short) 40000 below is -25536, and the reader must treat the
        // two-byte length as unsigned.
        byte[] text = new byte[40000];
        Arrays.fill(text, (byte) 'a');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ConstantPoolInfo((byte) ConstantPoolInfo.CONSTANT_Utf8, (short) text.length, text)
                .toClassFile(new DataOutputStream(out));

        ConstantPoolInfo read = new ConstantPoolInfo(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertArrayEquals(text, read.getUtf8Bytes());
    }

    private static class Loader extends ClassLoader {
        Loader() {
            // A null parent leaves only the bootstrap loader above, so the defined class is
            // separate from the test's own Sample.
            super(null);
        }

        Class define(byte[] b) {
            return defineClass(null, b, 0, b.length);
        }
    }
}

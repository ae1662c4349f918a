/*
 * Carries one .NET session's id, cookieless flag, new flag, timeout in minutes and attribute table
 * between the request and DotNetSession. It also supplies static helpers that write typed values
 * to an OutputStream. Each send method builds one array holding the caller's type byte followed by
 * the value's bytes from BitConverter, then writes it with a single write call. isSupportedType is
 * the gate DotNetSession.setAttribute applies before storing a value. isReadOnlyName marks names
 * beginning with "Static.", which DotNetSession refuses to set or remove.
 */
package com.seldabex.servletexec.session;

import com.seldabex.NET.lang.UnsupportedType;
import com.seldabex.NET.math.BigDecimal;
import com.seldabex.NET.util.BitConverter;
import com.seldabex.servletexec.AuthConstraint;
import com.seldabex.servletexec.ServletExec;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The following field types are supported inside the .NET session:
 *      java.lang.Boolean
 *      java.lang.Character
 *      java.lang.Byte
 *      java.lang.Short
 *      java.lang.Integer
 *      java.lang.Long
 *      java.lang.Float
 *      java.lang.Double
 *      java.lang.String
 *      java.lang.StringBuffer
 *
 *      com.seldabex.NET.lang.Byte
 *      com.seldabex.NET.lang.Short
 *      com.seldabex.NET.lang.Integer
 *      com.seldabex.NET.lang.Long
 *
 *      com.seldabex.NET.math.BigDecimal
 *
 *      com.seldabex.servletexec.AuthConstraint
 *      com.seldabex.NET.lang.UnsupportedType
 *
 **/
public class DotNetSessionData
{
    private String id;
    private boolean isCookieless;
    private boolean isNew;
    private int timeout;
    /**
     * Created here and never replaced, so getData never returns null and DotNetSession shares this
     * table.
     */
    private Hashtable data = new Hashtable ();
    
    public String getId ()
    {
        return id;
    }
    
    public boolean getIsCookieless ()
    {
        return isCookieless;
    }

    public boolean getIsNew ()
    {
        return isNew;
    }
    
    public int getTimeout ()
    {
        return timeout;
    }
    
    /**
     * Returns the live table, not a copy, and DotNetSession edits it directly.
     */
    public Hashtable getData ()
    {
        return data;
    }
    
    public void setId (String s)
    {
        id = s;
    }

    public void setIsCookieless (boolean b)
    {
        isCookieless = b;
    }
    
    public void setIsNew (boolean b)
    {
        isNew = b;
    }
    
    /**
     * Minutes, matching what DotNetSession.setMaxInactiveInterval passes after rounding.
     */
    public void setTimeout (int i)
    {
        timeout = i;
    }

    /**
     * Stores without the type or read-only checks that DotNetSession applies; Hashtable rejects a
     * null name or value with NullPointerException.
     */
    public void addData (String name, Object value)
    {
        data.put (name, value);
    }

    public static void sendBool (OutputStream output, byte type, boolean b)
    {
        // IllegalStateException is dropped without logging and any other Throwable is logged;
        // neither reaches the caller, so a failed write is not signalled. The other send methods
        // handle failures the same way.
        try
        {
            // Two bytes: the type, then the first byte BitConverter produces for the boolean.
            byte [] data = new byte [2];
            data [0] = type;
            byte [] temp = BitConverter.getBytes (b);
            data [1] = temp [0];
            output.write (data);
        }
        catch (IllegalStateException e)
        {
        }
        catch (Throwable t)
        {
            ServletExec.logException (t);
        }
    }

    public static void sendChar (OutputStream output, byte type, char c)
    {
        // A char goes out as a three-byte short frame; for example 'A' is sent as the short 65.
        sendShort (output, type, (short) c);
    }
    
    public static void sendByte (OutputStream output, byte type, byte b)
    {
        try
        {
            byte [] data = new byte [2];
            data [0] = type;
            data [1] = b;
            output.write (data);
        }
        catch (IllegalStateException e)
        {
        }
        catch (Throwable t)
        {
            ServletExec.logException (t);
        }
    }
    
    public static void sendShort (OutputStream output, byte type, short s)
    {
        try
        {
            // Three bytes: the type, then the two bytes of the short copied in at offset 1.
            byte [] data = new byte [3];
            data [0] = type;
            byte [] temp = BitConverter.getBytes (s);
            System.arraycopy (temp, 0, data, 1, 2);
            output.write (data);
        }
        catch (IllegalStateException e)
        {
        }
        catch (Throwable t)
        {
            ServletExec.logException (t);
        }
    }

    public static void sendInt (OutputStream output, byte type, int i)
    {
        try
        {
            // Five bytes: the type, then the four int bytes starting at offset 1.
            byte [] data = new byte [5];
            data [0] = type;
            byte [] temp = BitConverter.getBytes (i);
            System.arraycopy (temp, 0, data, 1, 4);
            output.write (data);
        }
        catch (IllegalStateException e)
        {
        }
        catch (Throwable t)
        {
            ServletExec.logException (t);
        }
    }

    public static void sendLong (OutputStream output, byte type, long l)
    {
        try
        {
            // Nine bytes: the type, then the eight bytes of the long.
            byte [] data = new byte [9];
            data [0] = type;
            byte [] temp = BitConverter.getBytes (l);
            System.arraycopy (temp, 0, data, 1, 8);
            output.write (data);
        }
        catch (IllegalStateException e)
        {
        }
        catch (Throwable t)
        {
            ServletExec.logException (t);
        }
    }

    public static void sendFloat (OutputStream output, byte type, float f)
    {
        try
        {
            byte [] data = new byte [5];
            data [0] = type;
            byte [] temp = BitConverter.getBytes (f);
            System.arraycopy (temp, 0, data, 1, 4);
            output.write (data);
        }
        catch (IllegalStateException e)
        {
        }
        catch (Throwable t)
        {
            ServletExec.logException (t);
        }
    }
    
    public static void sendDouble (OutputStream output, byte type, double d)
    {
        try
        {
            byte [] data = new byte [9];
            data [0] = type;
            byte [] temp = BitConverter.getBytes (d);
            System.arraycopy (temp, 0, data, 1, 8);
            output.write (data);
        }
        catch (IllegalStateException e)
        {
        }
        catch (Throwable t)
        {
            ServletExec.logException (t);
        }
    }

    public static void sendString (OutputStream output, byte type, String s)
    {
        try
        {
            byte [] stringAsBytes = BitConverter.getBytes (s);
            // The four-byte prefix holds the char count from s.length(), while the array is sized
            // from the actual byte count, so the string bytes start at offset 5.
            byte [] data = new byte [stringAsBytes.length + 5];
            data [0] = type;
            byte [] temp = BitConverter.getBytes (s.length ());
            System.arraycopy (temp, 0, data, 1, 4);
            System.arraycopy (stringAsBytes, 0, data, 5, stringAsBytes.length);
            output.write (data);
        }
        catch (IllegalStateException e)
        {
        }
        catch (Throwable t)
        {
            ServletExec.logException (t);
        }
    }
    
    public static void sendAuthConstraint (OutputStream output, byte type,
                                           AuthConstraint ac)
    {
        try
        {
            Vector roleNames = ac.getRoleNames ();
            String description = ac.getDescription ();
            // Sizes the frame ahead of time at two bytes per char, plus a four-byte length prefix
            // for each role name.
            int numRoleNames = 0;
            int roleLen = 0;
            int descLen = 0;
            if (roleNames != null)
            {
                numRoleNames = roleNames.size ();
                for (int i = 0; i < numRoleNames; ++i)
                    roleLen += 4 + ((String) roleNames.elementAt (i)).length () * 2;
            }
            if (description != null)
                descLen += description.length () * 2;
            // Nine fixed bytes: the type, a four-byte role count and a four-byte description
            // length. For roles {"admin"} and description "x": roleLen is 14, descLen is 2 and the
            // array is 25 bytes; pos runs 5, 9, 19, 23, 25.
            byte [] data = new byte [roleLen + descLen + 9];
            data [0] = type;
            byte [] temp = BitConverter.getBytes (numRoleNames);
            System.arraycopy (temp, 0, data, 1, 4);
            int pos = 5;
            
            for (int i = 0; i < numRoleNames; ++i)
            {
                String s = (String) roleNames.elementAt (i);
                byte [] stringAsBytes = BitConverter.getBytes (s);
                temp  = BitConverter.getBytes (s.length ());
                System.arraycopy (temp, 0, data, pos, 4);
                pos += 4;
                // This copy fits only if BitConverter yields two bytes per char, as the sizing
                // above assumes.
                System.arraycopy (stringAsBytes, 0, data, pos, stringAsBytes.length);
                pos += stringAsBytes.length;
            }

            // descLen / 2 turns the byte count back into a char count; a null description writes 0
            // and no text.
            temp = BitConverter.getBytes (descLen / 2);
            System.arraycopy (temp, 0, data, pos, 4);
            pos += 4;
            if (descLen > 0)
            {
                byte [] stringAsBytes = BitConverter.getBytes (description);
                System.arraycopy (stringAsBytes, 0, data, pos, stringAsBytes.length);
                pos += stringAsBytes.length;
            }

            output.write (data);
        }
        catch (IllegalStateException e)
        {
        }
        catch (Throwable t)
        {
            ServletExec.logException (t);
        }
    }

    public static boolean isSupportedType (Object o)
    {
        // A value passes if it is an instance of any listed type, subclasses included; null fails
        // every instanceof. BigDecimal here is com.seldabex.NET.math.BigDecimal, not
        // java.math.BigDecimal.
        return ((o instanceof java.lang.Boolean) ||
                (o instanceof java.lang.Character) ||
                (o instanceof com.seldabex.NET.lang.Byte) ||
                (o instanceof java.lang.Byte) ||
                (o instanceof java.lang.Short) ||
                (o instanceof com.seldabex.NET.lang.Short) ||
                (o instanceof java.lang.Integer) ||
                (o instanceof com.seldabex.NET.lang.Integer) ||
                (o instanceof java.lang.Long) ||
                (o instanceof com.seldabex.NET.lang.Long) ||
                (o instanceof java.lang.Float) ||
                (o instanceof java.lang.Double) ||
                (o instanceof java.lang.String) ||
                (o instanceof java.lang.StringBuffer) ||
                (o instanceof BigDecimal) ||
                (o instanceof AuthConstraint) ||
                (o instanceof UnsupportedType));
    }
    
    public static boolean isReadOnlyName (String name)
    {
        // The prefix test is case-sensitive, and a null name throws NullPointerException from
        // startsWith.
        if (name.startsWith ("Static."))
            return true;
        return false;
    }
}

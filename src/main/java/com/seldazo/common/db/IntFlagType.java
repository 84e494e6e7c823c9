/*
 * Maps an INTEGER column to Integer for Hibernate. Reads turn SQL NULL into 0, since getInt
 * returns 0 there, and writes accept a Boolean (true as 1, false as 0), any Number by its
 * intValue, or null as 0. Values are treated as immutable, so the copy, cache and merge hooks pass
 * them through unchanged.
 */
package com.seldazo.common.db;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.usertype.UserType;

/**
 * Hibernate type of an int flag column (0 or 1) that queries may also bind with setBoolean
 * (TradesDAO binds TradeBean.insync with setBoolean(false)).
 */
public class IntFlagType implements UserType {

    public int[] sqlTypes() {
        return new int[] { Types.INTEGER };
    }

    public Class returnedClass() {
        return Integer.class;
    }

    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws SQLException {
        return Integer.valueOf(rs.getInt(names[0]));
    }

    public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
        int flag = 0;
        if (value instanceof Boolean) {
            flag = ((Boolean) value).booleanValue() ? 1 : 0;
        } else if (value != null) {
            // A Long 7 binds as 7; a value that is neither Boolean nor Number throws
            // ClassCastException here.
            flag = ((Number) value).intValue();
        }
        st.setInt(index, flag);
    }

    public boolean equals(Object x, Object y) {
        return x == null ? y == null : x.equals(y);
    }

    public int hashCode(Object x) {
        return x == null ? 0 : x.hashCode();
    }

    public Object deepCopy(Object value) {
        return value;
    }

    public boolean isMutable() {
        // Returning false lets Hibernate skip copying, and deepCopy handing back the same object
        // depends on that.
        return false;
    }

    public Serializable disassemble(Object value) {
        return (Serializable) value;
    }

    public Object assemble(Serializable cached, Object owner) {
        return cached;
    }

    public Object replace(Object original, Object target, Object owner) {
        return original;
    }
}

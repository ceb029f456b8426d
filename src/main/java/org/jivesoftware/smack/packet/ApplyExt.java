package org.jivesoftware.smack.packet;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * IQ stanza of the namespace "jabber:iq:rosterext" that carries roster and
 * group applications. The apply method and apply status are written as
 * attributes, every parameter as a child element.
 */
public class ApplyExt extends IQ {
    private Map<String, String> param = new HashMap<String, String>();

    public enum ApplyStatus {
        apply,
        agree,
        refuse,
        ignore,
        goin,        // 主动进群
        delete,
        kicking,  // 踢人
        quitgroup, // 主动退群
        dismiss
    }

    public enum ApplyMethod {
        groupInvite,
        groupApply,
        rosterApply,
        group,
        roster
    }

    /**
     * A new stanza defaults to a roster application with status apply.
     */
    private ApplyMethod applyMethod = ApplyMethod.rosterApply; // 申请方法
    private ApplyStatus applyStatus = ApplyStatus.apply; // 申请状态

    public ApplyExt() {
        super();
    }

    public ApplyMethod getApplyMethod() {
        return applyMethod;
    }

    public void setApplyMethod(ApplyMethod applyMethod) {
        this.applyMethod = applyMethod;
    }

    public ApplyStatus getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(ApplyStatus applyStatus) {
        this.applyStatus = applyStatus;
    }

    public void putParam(String name, String value) {
        param.put(name, value);
    }

    /**
     * The live map is returned, so changes made by the caller change the XML that gets written.
     */
    public Map<String, String> getParam() {
        return param;
    }

    public String getParam(String name) {
        return param.get(name);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"jabber:iq:rosterext\"");
        // Enum names are written as is, and the parsers below match them without regard to case.
        buf.append(" applyMethod=\"").append(applyMethod).append(
                "\"");
        buf.append(" applyStatus=\"").append(applyStatus).append(
                "\"");
        buf.append(">");
        // The HashMap order decides the order of the child elements, so that order is unspecified.
        // Parameter names go out unescaped as tag names, and a null value throws a
        // NullPointerException.
        for (String elementName : param.keySet()) {

            String value = getParam(elementName);

            buf.append("<").append(elementName).append(">");
            buf.append(StringUtils.escapeForXML(value.toString()));
            buf.append("</").append(elementName).append(">");
        }
        buf.append("</query>");
        return buf.toString();
    }

    /**
     * This returns null for null input and for any unknown text; every ApplyMethod name is
     * recognised.
     */
    public static ApplyMethod fromApplyMethodString(String applyMethod) {
        ApplyMethod method = null;
        if (null != applyMethod) {
            for (ApplyMethod value : ApplyMethod.values()) {
                if (value.toString().equalsIgnoreCase(applyMethod)) {
                    method = value;
                }
            }
        }
        return method;
    }

    /**
     * This returns null for null input and for any unknown text; every ApplyStatus name that
     * getChildElementXML writes parses back.
     */
    public static ApplyStatus fromApplyStatusString(String applyStatus) {
        ApplyStatus status = null;
        if (null != applyStatus) {
            for (ApplyStatus value : ApplyStatus.values()) {
                if (value.toString().equalsIgnoreCase(applyStatus)) {
                    status = value;
                }
            }
        }
        return status;
    }

}

package com.serotonin.web.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Stand-in for an outside tag library's option tag: writes <option value="V">BODY</option>, the
 * body buffered. The container reuses one instance, so nothing is kept from one option to the next.
 */
public class OptionTag extends BodyTagSupport {
    private static final long serialVersionUID = 1L;

    private String value;

    public OptionTag() {
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int doEndTag() throws JspException {
        try {
            JspWriter out = pageContext.getOut();
            out.write("<option value=\"" + value + "\">");
            if (bodyContent != null) {
                out.write(bodyContent.getString());
            }
            out.write("</option>");
        } catch (IOException e) {
            throw new JspException(e);
        } finally {
            value = null;
            bodyContent = null;
        }
        return EVAL_PAGE;
    }
}

/*
 * Renders sixty option entries for values 0 through 59, each labelled by mango:padZeros(i, 2), and
 * picks one of two ways to write them based on the sst attribute. When ${sst} is true, doChoose
 * runs doWhen, then doForEachOptions, then doSstOption, and each entry goes through OptionTag.
 * Otherwise doChoose runs doOtherwise, then doForEachList, which writes literal option markup.
 * doTag builds the tag handler pools, runs that chain, and always releases the pools in its
 * finally block. A helper that returns true makes every caller above it return at once.
 */
package org.apache.jsp.tag.web;

import com.serotonin.mango.web.taglib.Functions;
import com.serotonin.web.taglib.OptionTag;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagAdapter;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.JspContextWrapper;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.ForEachTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;

public final class secondOptions_tag extends SimpleTagSupport
  implements JspSourceDependent
{
  /**
   * Binds the EL function name mango:padZeros to the static Functions.padZeros(int, int). Only the
   * two label expressions pass this mapper; the ${i} and ${sst} evaluations pass null because they
   * call no function.
   */
  private static ProtectedFunctionMapper _jspx_fnmap_0 = ProtectedFunctionMapper.getMapForFunction("mango:padZeros", Functions.class, "padZeros", new Class[] { Integer.TYPE, Integer.TYPE });
  private static final JspFactory _jspxFactory;
  /**
   * Holds the two resources this tag relies on, filled by the static block and returned by
   * getDependants.
   */
  private static List _jspx_dependants = new ArrayList(2);
  /**
   * Holds the wrapper set in setJspContext, not the raw context the container passed in; later EL
   * lookups and attribute writes go through it.
   */
  private JspContext jspContext;
  private Writer _jspx_sout;
  private TagHandlerPool _jspx_tagPool_c_choose;
  private TagHandlerPool _jspx_tagPool_c_when;
  private TagHandlerPool _jspx_tagPool_c_forEach;
  private TagHandlerPool _jspx_tagPool_com_serotonin_web_taglib_OptionTag;
  private TagHandlerPool _jspx_tagPool_c_otherwise;
  private ExpressionFactory _el_expressionfactory = null;
  private AnnotationProcessor _jsp_annotationprocessor = null;

  public void setJspContext(JspContext ctx)
  {
    super.setJspContext(ctx);
    java.util.ArrayList _jspx_nested = null;
    java.util.ArrayList _jspx_at_begin = null;
    java.util.ArrayList _jspx_at_end = null;
    // The wrapper gives the tag its own page scope, so sst and the loop variable i do not
    // overwrite attributes in the calling page. The three null lists mean no variables are
    // synchronised back to the caller at the start, at nesting or at the end.
    this.jspContext = new JspContextWrapper(ctx, _jspx_nested, _jspx_at_begin, _jspx_at_end, null);
  }

  public JspContext getJspContext() {
    return this.jspContext;
  }
  private Boolean sst;
  public Boolean getSst() {
    return this.sst;
  }

  /**
   * The container must call setJspContext first, because this setter writes into this.jspContext.
   * Without that call, this.jspContext is still null and the write fails.
   */
  public void setSst(Boolean sst)
  {
    this.sst = sst;
    // Copies the value into the wrapped page scope, which is where ${sst} in doWhen looks it up.
    this.jspContext.setAttribute("sst", sst);
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs at the start of every doTag and builds a fresh pool for each kind of nested tag handler.
   * _jspDestroy releases them again, so no pooled handler outlives a single invocation.
   */
  private void _jspInit(ServletConfig config)
  {
    this._jspx_tagPool_c_choose = TagHandlerPool.getTagHandlerPool(config);
    this._jspx_tagPool_c_when = TagHandlerPool.getTagHandlerPool(config);
    this._jspx_tagPool_c_forEach = TagHandlerPool.getTagHandlerPool(config);
    this._jspx_tagPool_com_serotonin_web_taglib_OptionTag = TagHandlerPool.getTagHandlerPool(config);
    this._jspx_tagPool_c_otherwise = TagHandlerPool.getTagHandlerPool(config);
    this._el_expressionfactory = _jspxFactory.getJspApplicationContext(config.getServletContext()).getExpressionFactory();
    this._jsp_annotationprocessor = ((AnnotationProcessor)config.getServletContext().getAttribute(AnnotationProcessor.class.getName()));
  }

  public void _jspDestroy() {
    this._jspx_tagPool_c_choose.release();
    this._jspx_tagPool_c_when.release();
    this._jspx_tagPool_c_forEach.release();
    this._jspx_tagPool_com_serotonin_web_taglib_OptionTag.release();
    this._jspx_tagPool_c_otherwise.release();
  }

  /**
   * Runs the whole body once per use of the tag. The order matters: pools first, then the EL
   * context swap, then rendering, then the restore and teardown in finally.
   */
  public void doTag()
    throws JspException, IOException
  {
    PageContext pageContext = (PageContext)this.jspContext;
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
    pageContext.getSession();
    pageContext.getServletContext();
    ServletConfig config = pageContext.getServletConfig();
    JspWriter out = this.jspContext.getOut();
    _jspInit(config);
    // Registers the wrapper as the EL context's JspContext, so that ${sst} and ${i} resolve
    // against this tag's own scope.
    this.jspContext.getELContext().putContext(JspContext.class, this.jspContext);
    // If sst is null the attribute is not set, and ${sst} then coerces to false under EL rules,
    // which selects the otherwise branch.
    if (getSst() != null) {
      pageContext.setAttribute("sst", getSst());
    }
    try
    {
      // Writes a carriage return and a line feed before the choose block.
      out.write(13);
      out.write(10);
      if (doChoose(pageContext))
        return;
    }
    catch (Throwable t) {
      // Passes SkipPageException, IOException, IllegalStateException and JspException through
      // unchanged. Any other Throwable is wrapped in a JspException, because those are the only
      // exceptions doTag declares.
      if ((t instanceof SkipPageException))
        throw ((SkipPageException)t);
      if ((t instanceof IOException))
        throw ((IOException)t);
      if ((t instanceof IllegalStateException))
        throw ((IllegalStateException)t);
      if ((t instanceof JspException))
        throw ((JspException)t);
      throw new JspException(t);
    } finally {
      // Puts back the caller's context in EL, undoing the change made at the start. It runs even
      // on failure, so the enclosing page never resolves names against this tag's scope.
      this.jspContext.getELContext().putContext(JspContext.class, super.getJspContext());
      ((JspContextWrapper)this.jspContext).syncEndTagFile();
      _jspDestroy();
    }
  }

  /**
   * Drives the choose tag. Its body calls doWhen and then doOtherwise, and the choose parent lets
   * only the first branch whose condition holds write its content. A doStartTag result of 0
   * (SKIP_BODY) skips the body, and doAfterBody returning 2 (EVAL_BODY_AGAIN) repeats it.
   */
  private boolean doChoose(PageContext _jspx_page_context)
    throws Throwable
  {
    JspWriter out = _jspx_page_context.getOut();
    ChooseTag _jspx_th_c_choose_0 = (ChooseTag)this._jspx_tagPool_c_choose.get(ChooseTag.class);
    boolean _jspx_th_c_choose_0_reused = false;
    try {
      _jspx_th_c_choose_0.setPageContext(_jspx_page_context);
      _jspx_th_c_choose_0.setParent(new TagAdapter(this));
      int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
      if (_jspx_eval_c_choose_0 != 0)
      {
        int evalDoAfterBody;
        do
        {
          out.write("\r\n");
          out.write("  ");
          if (doWhen(_jspx_th_c_choose_0, _jspx_page_context))
            return true;
          out.write("\r\n");
          out.write("  ");
          if (doOtherwise(_jspx_th_c_choose_0, _jspx_page_context))
            return true;
          out.write(13);
          out.write(10);
          evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
        } while (evalDoAfterBody == 2);
      }
      // A doEndTag result of 5 is SKIP_PAGE, which is turned into SkipPageException so the rest of
      // the calling page is skipped.
      if (_jspx_th_c_choose_0.doEndTag() == 5) {
        throw new SkipPageException();
      }
      // The handler goes back to the pool only after a normal end. The reused flag then tells
      // releaseTag in finally not to release it a second time.
      this._jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
      _jspx_th_c_choose_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_c_choose_0, this._jsp_annotationprocessor, _jspx_th_c_choose_0_reused);
    }
    return false;
  }

  private boolean doWhen(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context) throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    WhenTag _jspx_th_c_when_0 = (WhenTag)this._jspx_tagPool_c_when.get(WhenTag.class);
    boolean _jspx_th_c_when_0_reused = false;
    try {
      _jspx_th_c_when_0.setPageContext(_jspx_page_context);
      _jspx_th_c_when_0.setParent((Tag)_jspx_th_c_choose_0);

      // Evaluates ${sst} as a Boolean. This is true only when the attribute holds true; null or
      // false leads to the otherwise branch.
      _jspx_th_c_when_0.setTest(((Boolean)PageContextImpl.proprietaryEvaluate("${sst}", Boolean.class, (PageContext)getJspContext(), null, false)).booleanValue());
      int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
      if (_jspx_eval_c_when_0 != 0)
      {
        int evalDoAfterBody;
        do
        {
          out.write("\r\n");
          out.write("    ");
          if (doForEachOptions(_jspx_th_c_when_0, _jspx_page_context))
            return true;
          out.write("\r\n");
          out.write("  ");
          evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
        } while (evalDoAfterBody == 2);
      }
      if (_jspx_th_c_when_0.doEndTag() == 5) {
        throw new SkipPageException();
      }
      this._jspx_tagPool_c_when.reuse(_jspx_th_c_when_0);
      _jspx_th_c_when_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_c_when_0, this._jsp_annotationprocessor, _jspx_th_c_when_0_reused);
    }
    return false;
  }

  /**
   * The loop bounds are inclusive, so 0 to 59 runs the body sixty times with i set in page scope.
   * Each pass hands off to doSstOption, which shares the push counter.
   */
  private boolean doForEachOptions(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context) throws Throwable {
    _jspx_page_context.getOut();
    ForEachTag _jspx_th_c_forEach_0 = (ForEachTag)this._jspx_tagPool_c_forEach.get(ForEachTag.class);
    boolean _jspx_th_c_forEach_0_reused = false;
    try {
      _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
      _jspx_th_c_forEach_0.setParent((Tag)_jspx_th_c_when_0);

      _jspx_th_c_forEach_0.setBegin(0);

      _jspx_th_c_forEach_0.setEnd(59);

      _jspx_th_c_forEach_0.setVar("i");
      // Counts the body buffers pushed by the nested OptionTag and not yet popped. If an exception
      // occurs, the catch block pops exactly that many so the page writer is restored.
      int[] _jspx_push_body_count_c_forEach_0 = { 0 };
      try {
        int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
        if (_jspx_eval_c_forEach_0 != 0)
        {
          int evalDoAfterBody;
          do
          {
            if (doSstOption(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
              return true;
            evalDoAfterBody = _jspx_th_c_forEach_0.doAfterBody();
          } while (evalDoAfterBody == 2);
        }
        if (_jspx_th_c_forEach_0.doEndTag() == 5) {
          throw new SkipPageException();
        }
      }
      catch (Throwable _jspx_exception) {
        // Unwinds any buffered body still open before doCatch passes the exception to the loop
        // tag.
        while (_jspx_push_body_count_c_forEach_0[0]-- > 0) {
          _jspx_page_context.popBody();
        }
        _jspx_th_c_forEach_0.doCatch(_jspx_exception);
      } finally {
        _jspx_th_c_forEach_0.doFinally();
      }
      this._jspx_tagPool_c_forEach.reuse(_jspx_th_c_forEach_0);
      _jspx_th_c_forEach_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_c_forEach_0, this._jsp_annotationprocessor, _jspx_th_c_forEach_0_reused);
    }
    return false;
  }

  /**
   * Builds one OptionTag per iteration with its value set to the current i. The tag's body, the
   * padded label, is written either straight through or into a buffer, depending on what
   * doStartTag returns.
   */
  private boolean doSstOption(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
    throws Throwable
  {
    JspWriter out = _jspx_page_context.getOut();
    OptionTag _jspx_th_com_serotonin_web_taglib_OptionTag_0 = (OptionTag)this._jspx_tagPool_com_serotonin_web_taglib_OptionTag.get(OptionTag.class);
    boolean _jspx_th_com_serotonin_web_taglib_OptionTag_0_reused = false;
    try {
      _jspx_th_com_serotonin_web_taglib_OptionTag_0.setPageContext(_jspx_page_context);
      _jspx_th_com_serotonin_web_taglib_OptionTag_0.setParent((Tag)_jspx_th_c_forEach_0);

      // ${i} is coerced to a String, so the value attribute for the third pass is "2".
      _jspx_th_com_serotonin_web_taglib_OptionTag_0.setValue((String)PageContextImpl.proprietaryEvaluate("${i}", String.class, (PageContext)getJspContext(), null, false));
      int _jspx_eval_com_serotonin_web_taglib_OptionTag_0 = _jspx_th_com_serotonin_web_taglib_OptionTag_0.doStartTag();
      if (_jspx_eval_com_serotonin_web_taglib_OptionTag_0 != 0) {
        // A result of 1 (EVAL_BODY_INCLUDE) writes the body straight to out. Any other non-zero
        // result buffers the body, so the shared counter is raised to match the pushed body.
        if (_jspx_eval_com_serotonin_web_taglib_OptionTag_0 != 1) {
          _jspx_push_body_count_c_forEach_0[0] += 1;
          out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_com_serotonin_web_taglib_OptionTag_0);
        }
        int evalDoAfterBody;
        do {
          // Writes the label produced by Functions.padZeros for the current i with width argument
          // 2.
          out.write((String)PageContextImpl.proprietaryEvaluate("${mango:padZeros(i, 2)}", String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));

          evalDoAfterBody = _jspx_th_com_serotonin_web_taglib_OptionTag_0.doAfterBody();
        } while (evalDoAfterBody == 2);
        // Pops the buffer pushed above and lowers the counter again, so a normal exit leaves the
        // counter unchanged.
        if (_jspx_eval_com_serotonin_web_taglib_OptionTag_0 != 1) {
          out = _jspx_page_context.popBody();
          _jspx_push_body_count_c_forEach_0[0] -= 1;
        }
      }
      if (_jspx_th_com_serotonin_web_taglib_OptionTag_0.doEndTag() == 5) {
        throw new SkipPageException();
      }
      this._jspx_tagPool_com_serotonin_web_taglib_OptionTag.reuse(_jspx_th_com_serotonin_web_taglib_OptionTag_0);
      _jspx_th_com_serotonin_web_taglib_OptionTag_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_com_serotonin_web_taglib_OptionTag_0, this._jsp_annotationprocessor, _jspx_th_com_serotonin_web_taglib_OptionTag_0_reused);
    }
    return false;
  }

  /**
   * Runs when the choose parent lets no earlier branch apply, which here means ${sst} was not
   * true. It writes the plain markup list through doForEachList.
   */
  private boolean doOtherwise(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context) throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    OtherwiseTag _jspx_th_c_otherwise_0 = (OtherwiseTag)this._jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
    boolean _jspx_th_c_otherwise_0_reused = false;
    try {
      _jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
      _jspx_th_c_otherwise_0.setParent((Tag)_jspx_th_c_choose_0);
      int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
      if (_jspx_eval_c_otherwise_0 != 0)
      {
        int evalDoAfterBody;
        do
        {
          out.write("\r\n");
          out.write("    ");
          if (doForEachList(_jspx_th_c_otherwise_0, _jspx_page_context))
            return true;
          out.write("\r\n");
          out.write("  ");
          evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
        } while (evalDoAfterBody == 2);
      }
      if (_jspx_th_c_otherwise_0.doEndTag() == 5) {
        throw new SkipPageException();
      }
      this._jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
      _jspx_th_c_otherwise_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_c_otherwise_0, this._jsp_annotationprocessor, _jspx_th_c_otherwise_0_reused);
    }
    return false;
  }

  /**
   * Same loop range as doForEachOptions, 0 to 59 inclusive, but it writes each option tag as
   * literal text and does not use OptionTag.
   */
  private boolean doForEachList(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context) throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    ForEachTag _jspx_th_c_forEach_1 = (ForEachTag)this._jspx_tagPool_c_forEach.get(ForEachTag.class);
    boolean _jspx_th_c_forEach_1_reused = false;
    try {
      _jspx_th_c_forEach_1.setPageContext(_jspx_page_context);
      _jspx_th_c_forEach_1.setParent((Tag)_jspx_th_c_otherwise_0);

      _jspx_th_c_forEach_1.setBegin(0);

      _jspx_th_c_forEach_1.setEnd(59);

      _jspx_th_c_forEach_1.setVar("i");
      int[] _jspx_push_body_count_c_forEach_1 = { 0 };
      try {
        int _jspx_eval_c_forEach_1 = _jspx_th_c_forEach_1.doStartTag();
        if (_jspx_eval_c_forEach_1 != 0)
        {
          int evalDoAfterBody;
          do
          {
            out.write("<option value=\"");
            out.write((String)PageContextImpl.proprietaryEvaluate("${i}", String.class, (PageContext)getJspContext(), null, false));

            // Writes the characters 34 and 62, a double quote and '>', which close the value
            // attribute and the opening option tag.
            out.write(34);
            out.write(62);
            out.write((String)PageContextImpl.proprietaryEvaluate("${mango:padZeros(i, 2)}", String.class, (PageContext)getJspContext(), _jspx_fnmap_0, false));

            out.write("</option>");
            evalDoAfterBody = _jspx_th_c_forEach_1.doAfterBody();
          } while (evalDoAfterBody == 2);
        }
        if (_jspx_th_c_forEach_1.doEndTag() == 5) {
          throw new SkipPageException();
        }
      }
      catch (Throwable _jspx_exception) {
        // This loop never pushes a body, so the counter stays 0 and the unwinding loop does not
        // run. It is kept so the structure matches the other loop.
        while (_jspx_push_body_count_c_forEach_1[0]-- > 0) {
          out = _jspx_page_context.popBody();
        }
        _jspx_th_c_forEach_1.doCatch(_jspx_exception);
      } finally {
        _jspx_th_c_forEach_1.doFinally();
      }
      this._jspx_tagPool_c_forEach.reuse(_jspx_th_c_forEach_1);
      _jspx_th_c_forEach_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_c_forEach_1, this._jsp_annotationprocessor, _jspx_th_c_forEach_1_reused);
    }
    return false;
  }
  static {
    // Fills the dependants list once when the class loads, with the included declaration fragment
    // and the tag library descriptor that defines mango:padZeros.
    _jspxFactory = JspFactory.getDefaultFactory();

    _jspx_dependants.add("/WEB-INF/tags/decl.tagf");
    _jspx_dependants.add("/WEB-INF/tld/mango.tld");
  }
}

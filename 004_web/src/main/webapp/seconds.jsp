<%@ taglib prefix="mango" uri="/WEB-INF/tld/mango.tld" %><select name="second"><mango:secondOptions sst="${param.sst}"/></select>

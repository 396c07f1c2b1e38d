<?xml version="1.0" encoding="UTF-8"?>
<!--
  mmlctop2_0.xsl: a small stand-in, written for this project, for the third-party
  "content to presentation" MathML 2.0 stylesheet of that name, which no package registry serves.
  MathMLApplet, MathMLConsole and MathMLTest load it from the class path beside their classes; the
  build copies it there.

  It turns the content MathML that MathMLContentBuilder emits into presentation MathML: apply with
  plus, minus (binary and unary), times, divide, power, root (with or without degree), rem, the
  relations (eq, neq, lt, gt, leq, geq), and, or, not, equivalent, scalarproduct, vectorproduct,
  function application (sin, ln, fn, csymbol, log with logbase, ...); ci; cn (plain, e-notation,
  rational, complex-cartesian); the constants; vector, list and matrix. Elements are matched by
  local name, so the input may use a prefix, a default namespace or none. Brackets are added from
  the operator precedence. Invisible times is written, as unescaped text, as the element
  <mo>&#x2062;</mo> with a character reference, so it needs a stream result.
-->
<xsl:stylesheet version="1.0"
		xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:mml="http://www.w3.org/1998/Math/MathML"
		xmlns="http://www.w3.org/1998/Math/MathML">

<xsl:output method="xml" indent="yes" encoding="UTF-8"/>
<xsl:strip-space elements="*"/>

<!-- The document: one math element holding the presentation of each top level expression. -->
<xsl:template match="/">
	<math>
		<xsl:for-each select="*[local-name()='math']/* | *[local-name()!='math']">
			<xsl:apply-templates select="."/>
		</xsl:for-each>
	</math>
</xsl:template>

<!--
  An application. p is the precedence the context needs (brackets are added when the operator
  binds less tightly); flat is true inside an infix sequence, where a sequence needs no mrow.
-->
<xsl:template match="*[local-name()='apply']">
	<xsl:param name="p" select="0"/>
	<xsl:param name="flat" select="false()"/>
	<xsl:variable name="op" select="local-name(*[1])"/>
	<xsl:variable name="n" select="count(*[position()&gt;1][not(local-name()='degree' or local-name()='logbase')])"/>
	<!-- precedence of this application -->
	<xsl:variable name="q">
		<xsl:choose>
			<xsl:when test="$op='equivalent'">0.5</xsl:when>
			<xsl:when test="$op='or'">0.6</xsl:when>
			<xsl:when test="$op='and'">0.7</xsl:when>
			<xsl:when test="$op='eq' or $op='neq' or $op='lt' or $op='gt' or $op='leq' or $op='geq'">1</xsl:when>
			<xsl:when test="$op='plus' or ($op='minus' and $n&gt;1)">2</xsl:when>
			<xsl:when test="$op='minus' or $op='not'">3</xsl:when>
			<xsl:when test="$op='times' or $op='rem' or $op='scalarproduct' or $op='vectorproduct'">4</xsl:when>
			<xsl:when test="$op='divide'">5</xsl:when>
			<xsl:when test="$op='power'">6</xsl:when>
			<xsl:when test="$op='root'">9</xsl:when>
			<xsl:otherwise>8</xsl:otherwise>
		</xsl:choose>
	</xsl:variable>
	<!-- infix symbol, empty for other forms -->
	<xsl:variable name="sym">
		<xsl:choose>
			<xsl:when test="$n&lt;2"/>
			<xsl:when test="$op='plus'">+</xsl:when>
			<xsl:when test="$op='minus'">-</xsl:when>
			<xsl:when test="$op='times'">*</xsl:when>
			<xsl:when test="$op='rem'">mod</xsl:when>
			<xsl:when test="$op='scalarproduct'">&#x00B7;</xsl:when>
			<xsl:when test="$op='vectorproduct'">&#x00D7;</xsl:when>
			<xsl:when test="$op='eq'">=</xsl:when>
			<xsl:when test="$op='neq'">&#x2260;</xsl:when>
			<xsl:when test="$op='lt'">&lt;</xsl:when>
			<xsl:when test="$op='gt'">&gt;</xsl:when>
			<xsl:when test="$op='leq'">&#x2264;</xsl:when>
			<xsl:when test="$op='geq'">&#x2265;</xsl:when>
			<xsl:when test="$op='and'">&#x2227;</xsl:when>
			<xsl:when test="$op='or'">&#x2228;</xsl:when>
			<xsl:when test="$op='equivalent'">&#x2261;</xsl:when>
		</xsl:choose>
	</xsl:variable>
	<xsl:variable name="body">
		<xsl:choose>
			<xsl:when test="$sym!=''">
				<xsl:for-each select="*[position()&gt;1]">
					<xsl:if test="position()&gt;1">
						<xsl:choose>
							<xsl:when test="$sym='*' and local-name()='cn'"><mo>&#x00D7;</mo></xsl:when>
							<xsl:when test="$sym='*'"><xsl:text disable-output-escaping="yes">&lt;mo&gt;&amp;#x2062;&lt;/mo&gt;</xsl:text></xsl:when>
							<xsl:otherwise><mo><xsl:value-of select="$sym"/></mo></xsl:otherwise>
						</xsl:choose>
					</xsl:if>
					<!-- the operands after the first of minus and rem need brackets at equal precedence -->
					<xsl:apply-templates select=".">
						<xsl:with-param name="p" select="$q + number(position()&gt;1 and ($op='minus' or $op='rem'))"/>
						<xsl:with-param name="flat" select="true()"/>
					</xsl:apply-templates>
				</xsl:for-each>
			</xsl:when>
			<xsl:when test="$op='minus' or $op='not'">
				<mo><xsl:choose><xsl:when test="$op='not'">&#x00AC;</xsl:when><xsl:otherwise>-</xsl:otherwise></xsl:choose></mo>
				<xsl:apply-templates select="*[2]">
					<xsl:with-param name="p" select="4"/>
					<xsl:with-param name="flat" select="true()"/>
				</xsl:apply-templates>
			</xsl:when>
			<xsl:when test="$op='divide'">
				<mfrac>
					<xsl:apply-templates select="*[2]"/>
					<xsl:apply-templates select="*[3]"/>
				</mfrac>
			</xsl:when>
			<xsl:when test="$op='power'">
				<msup>
					<xsl:apply-templates select="*[2]">
						<xsl:with-param name="p" select="7"/>
					</xsl:apply-templates>
					<xsl:apply-templates select="*[3]"/>
				</msup>
			</xsl:when>
			<xsl:when test="$op='root' and *[local-name()='degree']">
				<mroot>
					<xsl:apply-templates select="*[position()&gt;1][local-name()!='degree'][1]"/>
					<xsl:apply-templates select="*[local-name()='degree']/*[1]"/>
				</mroot>
			</xsl:when>
			<xsl:when test="$op='root'">
				<msqrt>
					<xsl:apply-templates select="*[2]"/>
				</msqrt>
			</xsl:when>
			<xsl:otherwise>
				<!-- function application: name ( arguments ) -->
				<xsl:choose>
					<xsl:when test="*[local-name()='logbase']">
						<msub>
							<mi><xsl:value-of select="$op"/></mi>
							<xsl:apply-templates select="*[local-name()='logbase']/*[1]"/>
						</msub>
					</xsl:when>
					<xsl:when test="$op='fn' or $op='ci' or $op='csymbol'">
						<mi><xsl:value-of select="normalize-space(*[1])"/></mi>
					</xsl:when>
					<xsl:otherwise>
						<mi><xsl:value-of select="$op"/></mi>
					</xsl:otherwise>
				</xsl:choose>
				<mo>(</mo>
				<xsl:for-each select="*[position()&gt;1][not(local-name()='logbase' or local-name()='degree')]">
					<xsl:if test="position()&gt;1"><mo>,</mo></xsl:if>
					<xsl:apply-templates select="."/>
				</xsl:for-each>
				<mo>)</mo>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:variable>
	<xsl:choose>
		<xsl:when test="$q &lt; $p">
			<mrow><mo>(</mo><xsl:copy-of select="$body"/><mo>)</mo></mrow>
		</xsl:when>
		<xsl:when test="$flat or $op='divide' or $op='power' or $op='root'">
			<xsl:copy-of select="$body"/>
		</xsl:when>
		<xsl:otherwise>
			<mrow><xsl:copy-of select="$body"/></mrow>
		</xsl:otherwise>
	</xsl:choose>
</xsl:template>

<xsl:template match="*[local-name()='ci']">
	<mi><xsl:value-of select="normalize-space(.)"/></mi>
</xsl:template>

<xsl:template match="*[local-name()='cn']">
	<xsl:variable name="type" select="@*[local-name()='type']"/>
	<xsl:choose>
		<xsl:when test="$type='e-notation'">
			<mrow>
				<mn><xsl:value-of select="normalize-space(text()[1])"/></mn>
				<mo>&#x00D7;</mo>
				<msup><mn>10</mn><mn><xsl:value-of select="normalize-space(text()[2])"/></mn></msup>
			</mrow>
		</xsl:when>
		<xsl:when test="$type='rational'">
			<mfrac>
				<mn><xsl:value-of select="normalize-space(text()[1])"/></mn>
				<mn><xsl:value-of select="normalize-space(text()[2])"/></mn>
			</mfrac>
		</xsl:when>
		<xsl:when test="$type='complex-cartesian'">
			<mrow>
				<mn><xsl:value-of select="normalize-space(text()[1])"/></mn>
				<mo>+</mo>
				<mn><xsl:value-of select="normalize-space(text()[2])"/></mn>
				<xsl:text disable-output-escaping="yes">&lt;mo&gt;&amp;#x2062;&lt;/mo&gt;</xsl:text>
				<mi>i</mi>
			</mrow>
		</xsl:when>
		<xsl:otherwise>
			<mn><xsl:value-of select="normalize-space(.)"/></mn>
		</xsl:otherwise>
	</xsl:choose>
</xsl:template>

<xsl:template match="*[local-name()='pi']"><mi>&#x03C0;</mi></xsl:template>
<xsl:template match="*[local-name()='exponentiale']"><mi>e</mi></xsl:template>
<xsl:template match="*[local-name()='imaginaryi']"><mi>i</mi></xsl:template>
<xsl:template match="*[local-name()='infinity']"><mi>&#x221E;</mi></xsl:template>
<xsl:template match="*[local-name()='notanumber']"><mi>NaN</mi></xsl:template>

<!-- vectors and lists in square brackets, matrices as a table in square brackets -->
<xsl:template match="*[local-name()='vector' or local-name()='list']">
	<mrow>
		<mo>[</mo>
		<xsl:for-each select="*">
			<xsl:if test="position()&gt;1"><mo>,</mo></xsl:if>
			<xsl:apply-templates select="."/>
		</xsl:for-each>
		<mo>]</mo>
	</mrow>
</xsl:template>

<xsl:template match="*[local-name()='matrix']">
	<mrow>
		<mo>[</mo>
		<mtable>
			<xsl:for-each select="*">
				<mtr>
					<xsl:for-each select="*">
						<mtd><xsl:apply-templates select="."/></mtd>
					</xsl:for-each>
				</mtr>
			</xsl:for-each>
		</mtable>
		<mo>]</mo>
	</mrow>
</xsl:template>

<!-- any other element, such as true or false, by its name -->
<xsl:template match="*">
	<mi><xsl:value-of select="local-name()"/></mi>
</xsl:template>

</xsl:stylesheet>

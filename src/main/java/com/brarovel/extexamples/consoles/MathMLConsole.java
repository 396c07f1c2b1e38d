/*
 * Turns each parsed expression into MathML and prints it twice, first as content markup and then
 * as presentation markup. initialise builds a MathMLContentBuilder on the Jep created by the
 * parent console and maps the assignment operator to an eq element. It then prepares two
 * transformers: one that only serialises a DOM and one that runs a bundled stylesheet to convert
 * content markup to presentation markup. processEquation uses these fields, so initialise must run
 * before any expression is processed. Nothing is evaluated, so monitor and evaluator changes are
 * switched off.
 */
package com.brarovel.extexamples.consoles;

import com.brarovel.extensions.mathml.MathMLContentBuilder;
import com.brarovel.extexamples.applets.mathml.MathMLApplet;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.Node;
import com.brarovel.jepexamples.consoles.CPConsole;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * A console designed to show the output of mathml systems.
 */
public class MathMLConsole extends CPConsole {

	MathMLContentBuilder db = null;
	TransformerFactory tf;
	Transformer tStyle, tPres;

	public static void main(String[] s) {
		new MathMLConsole().run(s);
	}

	@SuppressWarnings("resource")
	public void initialise() {
		super.initialise();
		try {
			db = new MathMLContentBuilder(jep);
			
			// With this mapping, an assignment such as x=1 is written as an eq element.
			db.getOperatorBuilder().put(jep.getOperatorTable().getAssign(), "eq");
			tf = TransformerFactory.newInstance();
			// stylesheet converting content mathml to presentation mathml
			StreamSource xsltSource =
				new StreamSource(MathMLApplet.class.getResourceAsStream("mmlctop2_0.xsl"));
			// No stylesheet is given, so this transformer writes the content document out
			// unchanged.
			tStyle = tf.newTransformer();
			tStyle.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
			tPres = tf.newTransformer(xsltSource);
			tPres.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
		} catch (ParserConfigurationException|TransformerConfigurationException pce) {
			// Configuration errors are only printed and the console carries on.
			System.out.println(pce);
		}
	}


	public Object processEquation(Node n) throws JepException{

		try {
			Document doc = db.buildDocument(n);
			// A second document is built with the "mml" argument, and it is the one fed to the
			// presentation stylesheet.
			Document docp = db.buildDocument(n,"mml");		

			DOMSource source = new DOMSource(doc);
			DOMSource source2 = new DOMSource(docp);

			ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(byteArrayOut);

            println("Content:");
			tStyle.transform(source, result);
			// Puts each tag on its own line, e.g. "<apply><eq/>" is printed as "<apply>" and
			// "<eq/>" on two lines.
			println(byteArrayOut.toString().replaceAll("><",">\n<"));

			println("\nPresentation:");
			// The same byte stream is reused, so it has to be emptied here or the content output
			// would be printed again before the presentation output.
			byteArrayOut.reset();
			tPres.transform(source2, result);
			println(byteArrayOut.toString());

		}catch(TransformerException e) {
			// Wrapped so that transformer failures leave through the checked exception type this
			// method declares.
			throw new JepException(e);
		} 
		println("");
		// No value is computed, only markup is printed, so the result is null.
		return null;

	}


	public void printIntroText() {
		println("Mathml console. Input expressions will be converted to "
				+"Content and Presentation mathml.");
	}
	
	@Override
	public void setMonitor(String[] tokens){
		println("setMonitor disabled");
	}
	
	@Override
	public void setEvaluator(Evaluator mev) {
	}
	
	
	 /** Directory containing the stylesheets supplied with this application. */
    public static final String LOCAL_STYLESHEETS_DIR =
        "bin";



}

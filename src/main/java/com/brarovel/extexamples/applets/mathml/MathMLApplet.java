/*
 * Builds a Swing panel that parses the typed expression with Jep, converts the parse tree into a
 * MathML content DOM, and shows that DOM twice: serialized as it is, and transformed by the
 * bundled XSL stylesheet. init must run before render because it creates the parser, the builder
 * and both transformers and wires the button. main adds the panel to a frame, calls init, then
 * shows the frame.
 */
package com.brarovel.extexamples.applets.mathml;

import com.brarovel.extensions.mathml.MathMLContentBuilder;
import com.brarovel.jep.Jep;
import com.brarovel.jep.parser.Node;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class MathMLApplet extends JRootPane
{
  private static final long serialVersionUID = 330L;

  Jep jep;
  MathMLContentBuilder mcb = null;
  TransformerFactory tf;
  Transformer tContent;
  Transformer tPres;
  java.net.URL style;

  final JTextField inputField = new JTextField("(-b+sqrt(b^2+4 a c))/(2 a)");
  final JButton button = new JButton("Render");
  final JTextArea contentField = new JTextArea(5,40);
  final JTextArea presentationField = new JTextArea(5,40);

  /** Constructor */
  public MathMLApplet()
  {
  }

  /**
   * If building the MathML builder or either transformer fails, the method prints the trace and
   * returns early, so the button is never wired and the layout is never set.
   */
  public void init()
  {  
    jep = new Jep();

    tf = TransformerFactory.newInstance();
    
    try
    {
      mcb = new MathMLContentBuilder(jep);
    }
    catch (ParserConfigurationException ee)
    {
      ee.printStackTrace();
      return;
    }

    StreamSource pss = new StreamSource(MathMLApplet.class.getResourceAsStream("mmlctop2_0.xsl"));

    try
    {
      // The no-argument transformer is an identity copy, so this pane shows the content markup
      // unchanged apart from the omitted declaration.
      tContent = tf.newTransformer();
      tContent.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      tPres = tf.newTransformer(pss);
    }
    catch (TransformerConfigurationException e)
    {
      e.printStackTrace();
      return;
    }   
    tPres.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

    button.addActionListener((e)->render());

    // Four components in a 4-by-2 grid fill only the first two rows.
    setLayout(new GridLayout(4, 2));
    add(inputField);
    add(button);
    add(new JScrollPane(contentField));    
    add(new JScrollPane(presentationField));
    setBackground(Color.pink);
  }

  public String render()
  {  
    System.out.println("Render");
    String s = inputField.getText();
    
    try
    {    
      System.out.println("Render Input "+s);
       
      Node node = jep.parse(s);
      Document doc = mcb.buildDocument(node, "m");
      DOMSource xmlSource = new DOMSource(doc);

      // Content markup
      java.io.StringWriter w = new java.io.StringWriter();
      StreamResult strw = new StreamResult(w);

      tContent.transform(xmlSource, strw);      
      String result = w.toString();
      // Splits adjacent tags onto separate lines, so "<apply><divide/>" becomes two lines; the
      // presentation output is not reformatted this way.
      result = result.replaceAll("><", ">\n<");
      System.out.println(result);
      
      contentField.setText(result);

      // Presentation markup via the XSL stylesheet
      java.io.StringWriter w2 = new java.io.StringWriter();
      StreamResult res2 = new StreamResult(w2);
      // Reuses the same DOMSource, so both panes come from one parse.
      tPres.transform(xmlSource, res2);
      String result2 = w2.toString();


      System.out.println(result2);
      presentationField.setText(result2);

      // Returns the content markup; on any failure the catch returns the exception message
      // instead, which may be null.
      return result;
    }
    catch(Exception e)
    {
      System.out.println(e);
      return e.getMessage();
    }
  }

  public static void main(String argv[])
  {
    JFrame f = new JFrame();
    f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    f.setSize(600, 600);
    MathMLApplet mmlapp = new MathMLApplet();
    f.add(mmlapp);
    mmlapp.init();
    f.setVisible(true);
  }

}

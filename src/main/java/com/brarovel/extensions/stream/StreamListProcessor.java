/*
 * Converts expression values (lists, VectorI vectors, other iterables, streams and single values)
 * into Java iterables, streams and Vector-backed lists so the stream functions can handle them the
 * same way. A Java stream can be read only once, so two maps keyed by the stream object help with
 * reuse. One maps a stream to a factory that buffers its elements so it can be read several times.
 * The other splits a stream into its first element and the rest. Entries stay in both maps until
 * clearClones empties them.
 */
package com.brarovel.extensions.stream;

import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * ListProcessor providing Stream support.
 *
 */
public class StreamListProcessor implements ListProcessor {
    private static final long serialVersionUID = 410;
    final static boolean DEBUG = false;
    
    /**
     * Once a stream is registered here, later cloneStream calls on it reuse the buffer instead of
     * reading the already-consumed source again.
     */
    Map<Stream<Object>,CloneFactory> clones;
    /**
     * Lets car and cdr on the same stream share the single read of its first element.
     */
    Map<Stream<Object>,CarCdrFactory> carcdr;

    public StreamListProcessor() {
        clones = new HashMap<>();
        carcdr = new HashMap<>();
    }
    
    @Override
    public void init(Jep j) {
    }

    @Override
    public JepComponent getLightWeightInstance() {
        return new StreamListProcessor();
    }
    

    @Override
    public Iterable<Object> fromArgs(Object arg) throws EvaluationException {
        // Lists and vectors are returned as they are, not copied.
        if(arg instanceof List) return (List<Object>) arg;
        if(arg instanceof VectorI) return (VectorI) arg;
        // The method reference calls the stream's iterator() each time it is iterated, so the
        // result can be iterated only once; a second attempt gets IllegalStateException from the
        // stream.
        if(arg instanceof Stream) return ((Stream<Object>) arg)::iterator;
        throw new EvaluationException("Cannot convert arg {"+arg+"} to an iterable");
    }
    
    /**
     * Unlike fromArgs this never rejects a value. The order of the tests matters: VectorI is taken
     * before the general Iterable case, and anything else becomes a one-element stream.
     */
    public Stream<Object> argAsStream(Object arg) throws EvaluationException {
        if(arg instanceof Stream) return (Stream<Object>)arg;
        if(arg instanceof List) return ((List<Object>)arg).stream();
        if(arg instanceof VectorI) return ((VectorI)arg).stream();
        if(arg instanceof Iterable) return StreamSupport.stream(((Iterable<Object>)arg).spliterator(), false);
        return Stream.<Object>of(arg);
    }

    /**
     * Always yields a list, so a single value such as 5 becomes the one-element Vector [5].
     */
    public Object argToList(Object arg) throws EvaluationException {
        return argToListOrElement(arg,true);
    }
    
    /**
     * Sequences are converted to Vectors, but a single value such as 5 is returned unchanged.
     */
    public Object argToListOrElement(Object arg) throws EvaluationException
    {
        return argToListOrElement(arg,false);
    }
    
    /**
     * Nested elements are converted with required=false, so values that are not sequences stay as
     * they are; for example [[1,2],3] becomes Vector[Vector[1,2],3]. Every sequence branch builds
     * a new Vector, so the result never shares structure with the source.
     */
    private Object argToListOrElement(Object arg,boolean required) throws EvaluationException {
        if(arg instanceof List) {
            List<Object> al = (List<Object>)arg;
            Vector<Object> out = new Vector<Object>(al.size());
            for (Object obj : al) {
                out.add(argToListOrElement(obj,false));
            }
            return out;
        } else if(arg instanceof Stream) {
            // Collecting reads the whole stream, which uses it up, so the stream cannot be read
            // again afterwards.
            List<Object> al = ((Stream<Object>)arg).toList();
            Vector<Object> out = new Vector<Object>(al.size());
            for (Object obj : al) {
                out.add(argToListOrElement(obj,false));
            }
            return out;
        } else if(arg instanceof VectorI) {
            VectorI vec = (VectorI)arg;
            Vector<Object> out = new Vector<Object>(vec.getNEles());
            for (Object obj : vec) {
                out.add(argToListOrElement(obj,false));
            }
            return out;
        } else if(arg instanceof Iterable) {
            // The size of a general iterable is not known in advance, so this Vector starts
            // without a capacity.
            Vector<Object> out = new Vector<Object>();
            for (Object obj : ((Iterable<Object>)arg)) {
                out.add(argToListOrElement(obj,false));
            }
            return out;
        }
        if(required) {
            List<Object> out = new Vector<Object>(Arrays.asList(arg));
            return out;
        }
        return arg;
    }
    

    @Override
    public List<Object> makeList() {
        return new Vector<>();
    }

    @Override
    public Object fromList(List<Object> l) throws EvaluationException {
        return new Vector<>(l);
    }
    
    @Override
    public Object fromCollection(Collection<Object> l) throws EvaluationException {
        return new Vector<>(l);
    }
    
    /**
     * Every call returns a new stream over the same source. Elements already read by any clone are
     * replayed from the buffer, and only new ones are pulled from the source. For example, two
     * clones of a stream 1, 2, 3 both yield 1, 2, 3 while the source is read only once.
     */
    public Stream<Object> cloneStream(Stream<Object> s) {
        if(clones.containsKey(s)) {
            return clones.get(s).get();
        } else {
            CloneFactory cf = new CloneFactory(s);
            clones.put(s,cf);
            return cf.get();
        }
    }
    
    /**
     * Empties both maps, which releases the streams and buffered elements they hold.
     */
    public void clearClones() {
        clones.clear();
        carcdr.clear();
    }
    
    /**
     * Returns a optional containing the first element in the stream <code>s</code>,
     * or an empty optional if the stream is empty or its first element is null.
     */
    public Optional<Object> car(Stream<Object> s) {
        // The first call on a stream takes its iterator and reads the first element at once; later
        // calls return the same Optional. Because ofNullable is used, a null first element looks
        // the same as an empty stream.
        if(carcdr.containsKey(s)) {
            return carcdr.get(s).first();
        } else {
            CarCdrFactory ccf = new CarCdrFactory(s);
            carcdr.put(s,ccf);
            return ccf.first();            
        }
    }
    
    /**
     * Returns a stream consisting of all but the first element in the stream <code>s</code>.
     * Might return an empty stream if list only contains one element.
     */
    public Stream<Object> cdr(Stream<Object> s) {
        // Uses the splitter shared with car, so the stream returned here starts after the element
        // car read. Every stream returned for the same source reads the one shared iterator
        // without buffering, so the remaining elements can be read only once in total.
        if(carcdr.containsKey(s)) {
            return carcdr.get(s).get();
        } else {
            CarCdrFactory ccf = new CarCdrFactory(s);
            carcdr.put(s,ccf);
            return ccf.get();
        }
    }
    
    /**
     * Buffers every element read from the source in foundElements so any number of streams can
     * replay it in source order.
     */
    static class CloneFactory implements Supplier<Stream<Object>> {
        Stream<Object> root;
        Iterator<Object> rootItt;
        List<Object> foundElements = new ArrayList<>();
        /**
         * Every iterator() call creates a new cursor starting at 0, which is why every stream from
         * get() starts from the first element.
         */
        Iterable<Object> cloneIterator = ()->
            new Iterator<>() {
                int pos=0;

                @Override
                public boolean hasNext() {
                    // More elements exist while this cursor is behind the buffer or the source
                    // still has items.
                    return (pos<foundElements.size()) || rootItt.hasNext();
                }

                @Override
                public Object next() {
                    // Buffered elements are replayed first; only a cursor at the end of the buffer
                    // pulls from the source and appends, which keeps the buffer in source order.
                    if(pos<foundElements.size()) {
                        return foundElements.get(pos++);
                    } else {
                        Object o = rootItt.next();
                        foundElements.add(o);
                        pos++;
                        return o;
                    }
                }           
            };
        
        public CloneFactory(Stream<Object> root) {
            this.root = root;
            // Taking the iterator is a terminal step on the source stream, so from here on only
            // this factory reads it.
            this.rootItt = root.iterator();
        }
        
        @Override
        public Stream<Object> get() {
            // Sequential, since the shared buffer and source iterator have no synchronisation.
            return StreamSupport.stream(cloneIterator.spliterator(), false);
        }
    }
    
    /**
     * Splits a stream into its first element, read eagerly in the constructor, and the rest, read
     * directly from the same iterator.
     */
    static class CarCdrFactory implements Supplier<Stream<Object>> {
        Iterator<Object> rootItt;
        
        private Optional<Object> first;
        
        Iterable<Object> cloneIterator = ()->
            new Iterator<>() {

                @Override
                public boolean hasNext() {
                    return rootItt.hasNext();
                }

                @Override
                public Object next() {
                	Object o=rootItt.next();
                    return o;
                }           
            };
        
        public CarCdrFactory(Stream<Object> root) {
            this.rootItt = root.iterator();
            // For a source 4, 5, 6, first holds 4 and get() yields 5, 6; an empty source gives an
            // empty Optional and an empty remainder.
            this.first = rootItt.hasNext()?Optional.ofNullable(rootItt.next()):Optional.empty();
        }
        
        public Optional<Object> first() {
            return first;
        }
        
        @Override
        public Stream<Object> get() {
            return StreamSupport.stream(cloneIterator.spliterator(), false);
        }
    }

    
}

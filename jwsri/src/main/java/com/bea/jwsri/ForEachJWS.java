/*
 * Runs a configured Ant target once for each Java service source listed in a nested path, passing
 * per-file details as parameters. Each path entry, or each name the optional mapper makes from it,
 * is turned into a canonical source string and a service name, and each such source is checked for
 * a sibling test client source ending in JAXRPCClient.java. Only sources with such a test get an
 * antcall, carrying the source, service name, test source, test class name and a features string,
 * plus any nested params and references. All those calls then run one after another inside a
 * single sequential container. The setters and nested-element methods must all be called before
 * execute, which rejects missing settings first.
 */
package com.bea.jwsri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;
import org.apache.tools.ant.taskdefs.Ant;
import org.apache.tools.ant.taskdefs.CallTarget;
import org.apache.tools.ant.taskdefs.Property;
import org.apache.tools.ant.types.Mapper;
import org.apache.tools.ant.types.Path;

public class ForEachJWS extends Task {

	// Calls 'target' for each Java file found in the nested Ant path.
	
	private String sourceParam = null;
	private String serviceNameParam = null;
	private String testClassSourceParam = null;
	private String testClassNameParam = null;
	private String srcDir = null;
	private String featuresParam = null;
	private String target = null;
	private boolean inheritAll = false;
	private boolean inheritRefs = false;
	
	private List<Property> properties = new ArrayList<Property>();
	private List<Ant.Reference> references = new ArrayList<Ant.Reference>();
	private Path currPath = null;
	private Mapper mapper = null;

	/**
	 * Calls run in HashMap key order, not path order, and sources without a test client file get
	 * no call at all.
	 */
	@Override
	public void execute() throws BuildException {
		checkParams();

		try {
			Map<String, String> sourceMap = getSourceMap();

			// setup the calltarget objs
			Iterator keys = sourceMap.keySet().iterator();
			List<Task> actions = new ArrayList<Task>();
			while (keys.hasNext()) {
				String currentFile = (String) keys.next();
				CallTarget callTarget = createCallTarget();

				Property prop = callTarget.createParam();
				prop.setName(sourceParam);
				prop.setValue(currentFile);

				prop = callTarget.createParam();
				prop.setName(serviceNameParam);
				prop.setValue(sourceMap.get(currentFile));

				// An IOException from here, for a source outside srcDir, ends the whole run as a
				// BuildException before any target has run.
				String testFile = this.getTestClassSource(currentFile);

				if (testFile != null) {
					prop = callTarget.createParam();
					prop.setName(testClassSourceParam);
					prop.setValue(testFile);

					prop = callTarget.createParam();
					prop.setName(testClassNameParam);
					prop.setValue(this.getTestClassName(testFile));

					prop = callTarget.createParam();
					prop.setName(featuresParam);
					prop.setValue(this.getFeatures(testFile));

					actions.add(callTarget);
				}

			}

			// execute
			execute(actions);

		} catch (IOException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * All five parameter names, srcDir and target are required; inheritAll and inheritRefs default
	 * to false.
	 */
	public void checkParams() {
		if (this.sourceParam == null)
			throw new BuildException(
					"You must supply a property name for sourceParam");
		if (this.serviceNameParam == null)
			throw new BuildException(
					"You must supply a property name for serviceNameParam");
		if (this.testClassNameParam == null)
			throw new BuildException(
					"You must supply a property name for testClassParam");
		if (this.testClassSourceParam == null)
			throw new BuildException(
					"You must supply a property name for testClassSourceParam");
		if (this.featuresParam == null)
			throw new BuildException(
					"You must supply a property name for featuresParam");
		
		if (this.srcDir == null)
			throw new BuildException("You must supply a srcDir");
		if (this.target == null)
			throw new BuildException("You must supply a target to perform");
	}

	/*
	 * convert the nested path into a map of source -> service name
	 */
	private Map<String, String> getSourceMap() {
		try {

			// Keys are canonical source strings, so two entries that resolve to the same sources
			// keep only the last service name put.
			Map<String, String> files = new HashMap<String, String>();
			String[] filePaths = new String[0];

			if (currPath != null)
				filePaths = currPath.list();

			for (int i = 0; i < filePaths.length; i++) {

				if (mapper != null) {
					
					// A null result from the mapper drops that path entry; otherwise each mapped
					// name becomes a key, while the service name still comes from the unmapped
					// path.
					String[] mappedStrings = mapper.getImplementation().mapFileName(filePaths[i]);
					for(int j=0; mappedStrings != null && j < mappedStrings.length; j++) {
						files.put(this.getSources(mappedStrings[j]), this.getServiceName(filePaths[i]));						
					}					
				} else
					files.put(this.getSources(filePaths[i]), this.getServiceName(filePaths[i]));
			}
			return files;
		} catch (IOException e) {
			throw new BuildException(e);
		}
	}

	/*
	 * get the related client test class
	 */
	private String getTestClassSource(String jwsFilePath) throws IOException {
		// strip out srcDir component from current class name + JAXRPCClient.java
		String srcDirLocation = this.getProject().resolveFile(this.srcDir)
				.getCanonicalPath();
		// The source string may hold two paths separated by a space (see getSources), so only the
		// first one, the EI file, is used to find the test.
		StringTokenizer st = new StringTokenizer(jwsFilePath, " ");
		String sourcePath = st.nextToken();
		int srcDirIndex = sourcePath.indexOf(srcDirLocation);

		// is it under the 'srcDir' its given?
		if (srcDirIndex < 0)
			throw new IOException("Source is not in the given srcDir");

		// For example, with srcDir /s, the source /s/a/EchoServiceEI.java gives
		// /s/a/EchoServiceEIJAXRPCClient.java.
		String testClassPath = sourcePath.replace(".java", "JAXRPCClient.java");

		if (new File(testClassPath).exists()) {

			// Drops the srcDir prefix and one separator character, giving
			// a/EchoServiceEIJAXRPCClient.java for the example above; this relies on the source
			// starting with srcDir, although the check above only tests that srcDir occurs
			// somewhere in it.
			String clientTestSource = testClassPath.substring(srcDirLocation
					.length() + 1);
			log("Adding test class: " + clientTestSource);
			return clientTestSource;
		} else {
			log("Skipping tests for: " + jwsFilePath
					+ " becuase a test class was not found.");
			return null;
		}
	}

	/*
	 * change the test source from a file path to a test classname
	 */
	private String getTestClassName(String testClassSource) {
		// For example, a/EchoServiceEIJAXRPCClient.java becomes a.EchoServiceEIJAXRPCClient.
		return testClassSource.replace(File.separator, ".").replace(".java", "");
	}

	/*
	 * get the appropriate features for the test ant task depending on the
	 * binding style of the source
	 */
	private String getFeatures(String testClassSource) {
		// The match is on any part of the relative test path, directories included, so a package
		// folder named with rpclit selects the rpc-literal features.
		if (testClassSource.contains("rpclit"))
			return "rpcliteral,explicitcontext,useonewayoperations";
		else
			return "documentliteral,explicitcontext,useonewayoperations";
	}

	/*
	 * want to issue the targets sequentially, so wrap into a sequential task.
	 */
	private void execute(List<Task> actions) {
		// An empty action list still creates and runs the container, which then does nothing.
		TaskContainer sequential = (TaskContainer) getProject().createTask(
				"sequential");
		Iterator<Task> i = actions.iterator();
		while (i.hasNext()) {
			sequential.addTask(i.next());
		}
		((Task) sequential).execute();
	}

	/*
	 * Suck the service name from the jws file name
	 */
	private String getServiceName(String serviceFilename) {
		// For example, /s/a/EchoServiceEI.java gives EchoServiceEI, then EchoServiceEI, then
		// EchoService once the EI suffix is cut; a name without .java makes lastIndexOf return -1
		// and substring throw.
		String shortName = serviceFilename.substring(0, serviceFilename
				.lastIndexOf(".java"));
		shortName = shortName.substring(shortName
				.lastIndexOf(File.separator) + 1);
		if (shortName.endsWith("EI"))
			shortName = shortName.substring(0, shortName.length() - 2);
		return shortName;
	}

	/*
	 * make sure we get both the ServiceEI.java and the ServiceSIB.java files
	 */
	private String getSources(String serviceEIFile) throws IOException {
		File eiFile = new File(serviceEIFile);
		// Only names ending in ServiceEI.java get the SIB partner added, as in
		// /s/a/EchoServiceEI.java /s/a/EchoServiceSIB.java; the SIB file's existence is not
		// checked.
		if (eiFile.getAbsolutePath().endsWith("ServiceEI.java")) {
			StringBuffer sources = new StringBuffer();
			sources.append(eiFile.getCanonicalPath());
			sources.append(" "
					+ new File(eiFile.getCanonicalPath().replace("EI.java",
							"SIB.java")).getCanonicalPath());
			return sources.toString();
		} else {
			return eiFile.getCanonicalPath();
		}
	}

	// Setters
	
	public void setSrcDir(String dir) {
		this.srcDir = dir;
	}

	public void setServiceNameParam(String serviceNameParam) {
		this.serviceNameParam = serviceNameParam;
	}

	public void setSourceParam(String sourceParam) {
		this.sourceParam = sourceParam;
	}

	public void setTestClassSourceParam(String testClassSourceParam) {
		this.testClassSourceParam = testClassSourceParam;
	}

	public void setTestClassNameParam(String testClassNameParam) {
		this.testClassNameParam = testClassNameParam;
	}

	public void setFeaturesParam(String featuresParam) {
		this.featuresParam = featuresParam;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setInheritall(boolean inheritall) {
		this.inheritAll = inheritall;
	}

	public void setInheritrefs(boolean inheritrefs) {
		this.inheritRefs = inheritrefs;
	}

	/**
	 * These params are copied into every antcall, not shared, by cloneProperty.
	 */
	public void addParam(Property p) {
		properties.add(p);
	}

	public void addReference(Ant.Reference r) {
		references.add(r);
	}

	public Path createPath() {
		// Each nested path element returns the same Path, so several of them add to one list of
		// files.
		if (currPath == null) {
			currPath = new Path(getProject());
		}
		return currPath;
	}

	public Mapper createMapper() {
		// Each nested mapper replaces the previous one, so only the last is used.
		mapper = new Mapper(getProject());
		return mapper;
	}

	private CallTarget createCallTarget() {
		CallTarget callTarget = (CallTarget) getProject().createTask("antcall");
		// The owning target and init must come before setTarget, since init builds the inner Ant
		// task that the later setters configure.
		callTarget.setOwningTarget(getOwningTarget());
		callTarget.init();
		callTarget.setTarget(target);
		callTarget.setInheritAll(inheritAll);
		callTarget.setInheritRefs(inheritRefs);
		for (Property p : properties) {
			Property property = callTarget.createParam();
			cloneProperty(p, property);
		}
		// Unlike params, the same Reference objects are handed to every call.
		for (Ant.Reference r : references) {
			callTarget.addReference(r);
		}
		return callTarget;
	}

	private void cloneProperty(Property source, Property destination) {
		destination.setName(source.getName());
		// Only attributes that are set on the source are copied, so unset ones keep the defaults
		// of the new Property.
		if (source.getValue() != null) {
			destination.setValue(source.getValue());
		}
		if (source.getFile() != null) {
			destination.setFile(source.getFile());
		}
		if (source.getResource() != null) {
			destination.setResource(source.getResource());
		}
		if (source.getPrefix() != null) {
			destination.setPrefix(source.getPrefix());
		}
		if (source.getRefid() != null) {
			destination.setRefid(source.getRefid());
		}
		if (source.getEnvironment() != null) {
			destination.setEnvironment(source.getEnvironment());
		}
		if (source.getClasspath() != null) {
			destination.setClasspath(source.getClasspath());
		}
	}

}

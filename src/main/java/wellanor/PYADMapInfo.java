/*
 * Holds a map picture name, a node count and ten preallocated node records.
 */
package wellanor;

public class PYADMapInfo {
	String picName;
	int nodesCount;
	PYADMapNodeInfo[] nodes = new PYADMapNodeInfo[10];
	
	public PYADMapInfo(){
		for(int i = 0;i<nodes.length;i++){
			nodes[i] = new PYADMapNodeInfo();
		}
	}
}

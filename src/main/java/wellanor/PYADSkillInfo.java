/*
 * Skill record holding a type, a flag and three preallocated animation objects.
 */
package wellanor;

public class PYADSkillInfo {
	int type;
	PYADAni[] anis = new PYADAni[3];
	boolean isRoleAt;
	
	public PYADSkillInfo(){
		for(int i = 0;i<anis.length;i++){
			anis[i] = new PYADAni();
		}
	}
}

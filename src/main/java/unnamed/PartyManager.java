package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * members holds the party with the leader at index 0. ids keeps at most three distinct member ids.
 * roles keeps every role added and outlives release, so members can be rebuilt later.
 */
public final class PartyManager {
   private Character[] members;
   public int[] ids;
   public int leaderId;
   public  int[] sortedIds;

   private Vector roles;

   public final void addNewMember(GameContext sm) {
	   Character member = new Character(sm, 10);
	     member.init();
	     member.role = Role.createRole(10);
	     this.addMember(member);
   }

   public final Character getLeader() {
      return this.members != null ? this.members[0] : null;
   }

   /**
    * A character whose id is already present is ignored. sortedIds is refreshed after every call.
    */
   public final void addMember(Character r) {
      if(this.members == null) {
         this.members = new Character[1];
         this.leaderId = r.getId();
         this.members[0] = r;
         // roles can already exist here after release, so the role goes through addRole to avoid a
         // duplicate.
         if(this.roles == null) {
            this.roles = new Vector(1, 1);
            this.roles.addElement(r.role);
         } else {
            this.addRole(r.role);
         }

         this.addId(this.leaderId);
      } else {
         int index = this.indexOfMember(r);
         if(index < 0) {
            Character[] oldMembers = this.members;
            this.members = new Character[this.members.length + 1];
            System.arraycopy(oldMembers, 0, this.members, 0, oldMembers.length);
            this.members[this.members.length - 1] = r;
            this.addRole(r.role);
            this.addId(r.getId());
         }
      }

      this.sortedIds = this.currentIds();
   }

   public final void addRole(Role r) {
      // Vector.indexOf compares with equals, so an equal role is never stored twice.
      int index = this.roles.indexOf(r);
      if(index == -1) {
    	  this.roles.addElement(r);
      } else {
         // an entry that is already stored is only looked up
         this.roles.elementAt(index);
      }

   }

   public final void addMemberRoles() {
      for(int i = 0; i < this.members.length; ++i) {
         this.addRole(this.members[i].role);
      }

   }

   private int indexOfMember(Character r) {
      int index = -1;

      for(int i = 0; i < this.members.length; ++i) {
         if(this.members[i].getId() == r.getId()) {
            index = i;
         }
      }

      return index;
   }

   private int indexOfMemberId(int id) {
      int index = -1;

      for(int i = 0; i < this.members.length; ++i) {
         if(this.members[i].getId() == id) {
            index = i;
         }
      }

      return index;
   }

   private int indexOfId(int id) {
      int index = -1;

      for(int i = 0; i < this.ids.length; ++i) {
         if(this.ids[i] == id) {
            index = i;
         }
      }

      return index;
   }

   public final Role findRoleById(int id) {
      if(this.roles == null) {
         return null;
      } else {
         for(int i = 0; i < this.roles.size(); ++i) {
            Role role = (Role)this.roles.elementAt(i);
            if(role.roleId == id) {
               return role;
            }
         }

         return null;
      }
   }

   public final int getMemberCount() {
      return this.members.length;
   }

   /**
    * Unknown ids are ignored. Removing the last member leaves members null while leaderId keeps
    * its old value. Otherwise sortedIds is refreshed, as addMember does.
    */
   public final void removeMember(int id) {
      if(this.members != null) {
         int index = this.indexOfMemberId(id);
         if(index < 0) {
            return;
         }

         this.removeId(id);
         if(this.members.length == 1) {
            this.members = null;
            return;
         }

         // Example: removing B from [A,B,C] gives [A,null,C]. electLeader turns it into
         // [A,C,null], and the shorter copy keeps [A,C].
         this.members[index] = null;
         this.electLeader();
         Character[] oldMembers = this.members;
         this.members = new Character[this.members.length - 1];
         System.arraycopy(oldMembers, 0, this.members, 0, oldMembers.length - 1);
         this.sortedIds = this.currentIds();
      }

   }

   // moves the leader to the front and the emptied slot to the end
   private void electLeader() {
      for(int i = 0; i < this.members.length; ++i) {
         if(this.members[i] != null && this.leaderId == this.members[i].getId() && i != 0) {
            Character first = this.members[0];
            this.members[0] = this.members[i];
            this.members[i] = first;
         }

         if(this.members[i] == null && i != this.members.length - 1) {
            this.members[i] = this.members[i + 1];
            this.members[i + 1] = null;
         }
      }

      this.leaderId = this.members[0].getId();
   }

   public final void addId(int id) {
      // no more than three ids are kept
      if(this.ids != null && this.ids.length == 3) {
         return;
      }

      if(this.ids == null) {
         this.ids = new int[1];
         this.ids[0] = id;
      } else if(this.indexOfId(id) < 0) {
         this.ids = Drawing.resize(this.ids, 1);
         this.ids[this.ids.length - 1] = id;
      }

      this.sortIds();
   }

   public final void removeId(int id) {
      if(this.ids.length == 1) {
         this.ids = null;
      } else {
         int index = this.indexOfId(id);
         if(index < 0) {
            return;
         }

         // The slot is marked -1 so sortIds moves it last before the array shrinks by one. [4,7,9]
         // without 4 shifts to [7,9,-1], and with leader 7 becomes [9,7,-1].
         this.ids[index] = -1;
         this.sortIds();
         this.ids = Drawing.resize(this.ids, -1);
      }
   }

   // pushes free slots (-1) to the end; with three ids the leader goes to the middle
   private void sortIds() {
      // One pass moves a single -1 to the end, which is enough because removeId marks only one
      // slot.
      for(int i = 0; i < this.ids.length; ++i) {
         if(this.ids[i] == -1 && i != this.ids.length - 1) {
            this.ids[i] = this.ids[i + 1];
            this.ids[i + 1] = -1;
         }
      }

      // Example: [4,7,9] with leader 4 becomes [7,4,9].
      if(this.ids.length >= 3) {
         for(int i = 0; i < this.ids.length; ++i) {
            if(this.ids[i] == this.leaderId) {
               int leader = this.ids[i];
               this.ids[i] = this.ids[1];
               this.ids[1] = leader;
               break;
            }
         }
      }

   }

   /**
    * Ids and roles are stored before members is dropped, because restoreMembers rebuilds from
    * exactly these two.
    */
   public final void release() {
      this.sortedIds = this.currentIds();
      this.addMemberRoles();
      this.members = null;
   }

   /**
    * sortedIds must not be empty. Each role is matched by id in roles and is null when none
    * matches. Only the first member gets init.
    */
   public final void restoreMembers(GameContext context) {
      this.members = new Character[this.sortedIds.length];

      for(int i = 0; i < this.sortedIds.length; ++i) {
         Character member = new Character(context, this.sortedIds[i]);
         member.role = this.findRoleById(this.sortedIds[i]);
         this.members[i] = member;
      }

      this.members[0].init();
   }

   private int[] currentIds() {
      int[] result = new int[this.members.length];

      for(int i = 0; i < this.members.length; ++i) {
         result[i] = this.members[i].getId();
      }

      return result;
   }

   public static final void save(DataOutputStream dos, PartyManager party) throws IOException {
      // The count is one byte and load reads it signed, so it is correct only up to 127 roles.
      // Fields must stay in the order load reads them.
      dos.writeByte(party.roles.size());

      for(int i = 0; i < party.roles.size(); ++i) {
         Role.writeRole(dos, (Role)party.roles.elementAt(i));
      }

      DataCodec.writeIntArrayTo(dos, party.sortedIds);
      DataCodec.writeIntArrayTo(dos, party.ids);
      dos.writeShort(party.getLeader().posX);
      dos.writeShort(party.getLeader().posY);
      dos.writeByte(party.getLeader().direction);
      dos.writeInt(party.leaderId);

   }

   public static final void load(GameContext sm, DataInputStream dis, PartyManager party) throws IOException {
      byte count = dis.readByte();
      party.roles = new Vector();

      for(int i = 0; i < count; ++i) {
         Role role = new Role();
         Role.readRole(dis, role);
         party.roles.addElement(role);
      }

      party.sortedIds = DataCodec.readIntArrayFrom(dis);
      // Members are rebuilt here, after roles is filled, because restoreMembers looks their
      // roles up there.
      party.restoreMembers(sm);
      party.ids = DataCodec.readIntArrayFrom(dis);
      // The leader's saved position and direction go to GameContext, not to the character.
      GameContext.x = dis.readShort();
      GameContext.y = dis.readShort();
      GameContext.direction = dis.readByte();
      party.leaderId = dis.readInt();

   }

   public final void clear() {
      this.members = null;
      if(this.roles != null) {
         this.roles.removeAllElements();
      }

      this.roles = null;
      this.ids = null;
   }
}

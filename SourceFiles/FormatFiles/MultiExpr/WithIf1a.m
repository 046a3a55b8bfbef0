(* Definitions with If, indented unevenly *)
sign[x_] := If[x > 0,
      1,
  If[x < 0, -1, 0]]

clip[x_, lo_, hi_] :=
        Module[{y},
   y=If[x < lo, lo, x];
         If[y > hi,
   hi,
               y]
 ]

square[x_] := Module[{s},
      s=If[x < 0, -x, x];
  s*s]
